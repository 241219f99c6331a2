/*
 * Shows a gauge while a game loads and, on its own thread, either builds a fresh GameCanvas or
 * moves the current one to its next level.
 */
package gameapi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class LoadingForm extends Form implements CommandListener,Runnable{

 /**
  * Static so GameCanvas can move the gauge through GameContext.gameRunner; its maximum of 7
  * matches the number of increments during loading.
  */
 public static Gauge progressBar;
 GameCanvas game;
	/**
	 * A null game starts a new game; a non-null one marks a level change.
	 */
	public LoadingForm(GameCanvas game){
		
		
		super("Loading please wait");		
		 this.game=game;
		try{
			buildForm();
			
			System.gc();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void buildForm() throws Exception{
	
	  	progressBar= new Gauge("", false, 7,
	               0);
	  	progressBar.setLabel("zagruzka podozhdite");
	  	this.setCommandListener(this);
	  	this.append(progressBar);
		
	}
	public void commandAction(Command c, Displayable s){
		if(c.getCommandType()==Command.EXIT){
		
			System.gc();
			MIDlet1.display.setCurrent(MIDlet1.canvas);
		}
	}


	/**
	 * The first sleep lets the form appear. For a new game, the old canvas is disposed and
	 * released, with pauses for its thread and for collection. Otherwise nextLevel is called on
	 * MIDlet1.gameCanvas, not on the game field.
	 */
	public void run(){
		try{
	Thread.currentThread().sleep(500);
	     
	     if(game==null){
	    	 if(MIDlet1.gameCanvas!=null){
	    		
	    		 MIDlet1.gameCanvas.dispose();
	    		 Thread.currentThread().sleep(500);
	    		 MIDlet1.gameCanvas=null;
	    		 System.gc();
	    		 Thread.currentThread().sleep(500);
	    		 
	    	 }
	    	 
	    	 MIDlet1.gameCanvas = new GameCanvas();   	 
	     }
	     else{
	    	 MIDlet1.gameCanvas.nextLevel();
	     }
		}
		catch(Exception p){
			p.printStackTrace();
		}
	}

}
