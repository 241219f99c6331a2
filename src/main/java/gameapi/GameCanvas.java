/*
 * Runs a side-scrolling platform game on a MIDP Canvas. loadLevel parses the tile map, item and
 * mine resources into arrays, and initGame and nextLevel build the player, enemies, turrets and a
 * TileMap from them. A background thread started by initGame repeats the held key's action every
 * 100 ms and calls repaint. Key callbacks, the run loop and paint share idle, lastKey, moveState
 * and keyHandled. paint turns moveState into a player move, draws the world centred on the player,
 * and shows the death, level-end and victory screens; level changes go through a LoadingForm whose
 * thread calls nextLevel.
 */
package gameapi;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener, Runnable{
	
	
	 /**
	  * Set from the player position in initGame; paint computes its own view offset from the
	  * player instead of reading these.
	  */
	 int camX;
	 int camY;
	 /**
	  * Tile ids indexed [row][column], filled by loadLevel from the level resource.
	  */
	 byte[][]mapData;
	 /**
	  * Player start in pixels per level, indexed by level-1; entry 0 equals the 40,35 that
	  * initGame passes directly.
	  */
	 int[][]levelStart ={{40,35},{40*14,35+ 8*30},{260,200}};
		 /**
		  * Indexed by level-1; each entry is {x, y, a value passed as MovingEnemy's third
		  * argument, direction byte}.
		  */
		 int[][][]enemySpawns={{{530,35,20,1},{590,95,20,0},{180,110,20,0},{460,215,20,0},{60,290,20,1},{185,350,25,1},{240,350,25,1}},
		                        {{100,35,20,0},{400,95,20,1},{480,140,20,0},{80,185,15,0}, {90,230,15,1},{240,230,20,1},{540,230,15,0},{340,275,15,0},
		                         {240,320,25,0},{300,320,20,1}},
				 {{490,35,20,1},{350,35,15,1},{150,35,20,0},{70,95,20,0},{60,155,25,1},{90,155,20,1},{110,155,15,1},{360,140,15,0},
					         {480,140,20,1},{370,200,15,0},{110,200,20,0},{120,320,5,1},{240,365,10,0},{400,365,20,1},{410,365,15,0}}};
		  //x,y in pixels, 0 - left , 1-right
		  // Turret parameters
		 int[][][]turretSpawns={{{300,30,20},{440,150,20},{380,285,20}},
		                          {{480,30,20},{220,315,15}},
		                          {{80,360,20},{150,360,15},{540,360,15},{240,90,15}}
		                };
		//x, y, shoot Delay
		  
	 
	 private volatile boolean stopped;
	
	 /**
	  * 1-based; it selects spawn table rows through level-1 and names the items_ and mines_
	  * resources, so it must stay between 1 and 3 while the tables hold three levels.
	  */
	 private byte level=1;
	 /**
	  * Each row holds the two ints of one line of the mines resource.
	  */
	 private int[][]mines;
	 /**
	  * The tile ids that TileMap.isPassable treats as solid, such as walls and floors.
	  */
	 int[]solidTileIds={0,2,12,16,7,8,10,9,20,11};
	 /**
	  * Slot i holds "/gameapi/i.png"; initGame loads no image for slot 13, leaving it null.
	  */
	 Image[]tileImages=new Image[23];
	 TileMap world;
	 /**
	  * Written by keyPressed and keyReleased on the event thread and read by the run loop, which
	  * repeats lastKey's action while idle is false.
	  */
	 boolean idle=true;
	 int lastKey;
	 PlatformWalker player;
	
	 /**
	  * Passed to moveUp on a jump and reset to 0 when a handled key is released.
	  */
	 int shotIndex=0;
	 /**
	  * -2 and 2 walk left and right, while -1 and 1 are the resting facing states; a press toward
	  * the opposite side first gives -1 or 1, and a repeat or a held key gives -2 or 2.
	  */
	 private int moveState=1;
	 /**
	  * Passed to player.move in paint.
	  */
	 int controlType;
	 /**
	  * Cleared by keyPressed and set at the end of paint, so a release resets moveState only after
	  * at least one frame has applied the press.
	  */
	 boolean keyHandled=false;
	 private Vector enemies=new Vector();
	 /**
	  * Set by paint when the world reports completion; while true, the run loop handles no input
	  * and calls no repaint until nextLevel clears it.
	  */
	 private volatile boolean levelDone=false;
	 int[][]items;
	 
	 Vector turrets=new Vector();
	 
	 /**
	  * Counts frames painted while the player is squashed; keyPressed accepts a respawn only once
	  * it exceeds 3.
	  */
	 int deathTicks=0;
	 
	 /**
	  * Levels run from 1 to finalLevel-1, so completing level 3 ends the mission.
	  */
	 byte finalLevel=4;
	 /**
	  * Kept in step with player.hits by paint.
	  */
	 int lives=2;
	 private Image liveIcon;
	 private Image heartIcon;
	 private volatile boolean missionComplete=false;
	 
	 LoadingForm loader;
	
	/**
	 * Sets stopped so run leaves its loop, then sleeps 500 ms, longer than the loop's 100 ms
	 * pause, before dropping the references the loop reads.
	 */
	public void dispose(){
		stopped=true;
		try{
			
			Thread.currentThread().sleep(500);
		}
		catch(Exception dispose){
			dispose.printStackTrace();
		}
		world=null;
		player=null;
		enemies=null;
		turrets=null;
		
	}	
	 /**
	  * Takes the loading form from GameContext.gameRunner before initGame, since initGame moves
	  * its gauge and then clears that reference; any exception is only printed.
	  */
	 public GameCanvas(){
			
		 
			try{
				loader= GameContext.gameRunner;
				initGame();
				MIDlet1.display.setCurrent(this);
				
			}
			catch(Exception p){
				p.printStackTrace();
			}
			
		}

	 
	 //LevelLoader - first load the level file, then the items and the mines to 2D arrays
	 public void loadLevel(String textFile){
		//reset the player's lives
		 lives=2;		
		 // progressBar is static, so this reaches the gauge of the most recently built
		 // LoadingForm, including the one made for a level change.
		 loader.progressBar.setValue(loader.progressBar.getValue()+1);
		 InputStream stream=null;
		 String temp="";
		 int i;
			try{
				// textFile.getClass() is String.class, so the absolute path is resolved from the
				// root of the application's resources.
				stream=textFile.getClass().getResourceAsStream(textFile);
				
				int r=0;//column
				int j=0;//row
				int nr=0;
				int k=0;
				String num="";
				//Read the number of rows
					while( (i=stream.read())!=13){
						temp=temp+(char)i;
					}
					nr=Integer.parseInt(temp);
					temp="";
					//Read the number of columns
					stream.read();	
					while( (i=stream.read())!=13){
						temp=temp+(char)i;
					}
					k=Integer.parseInt(temp);
					
					//generate the mapData array
					mapData=new byte[nr][k];
					temp="";
				//Read the Tile numbers
					while( (i=stream.read())!=-1&&stream.available()>=0){
						while( (i=stream.read())!=13&&i!=-1&&stream.available()>=0){
							if(i-48<10 && i-48>=0){
						//Build the new byte
									num=num+(char)i;
								}
								else{
									//write the predifined number in mapData
									mapData[j][r]=(byte)(Integer.parseInt(num));
									//reset num to empty string
									num="";
									r++;
								}
							}
						
						
						/*if row not yet at maximum and column not yet at maximum*
						 and there are numbers to be added*/
							if(j<mapData.length && r<mapData[0].length && num.length()>0){
							mapData[j][r]=(byte)(Integer.parseInt(num));
							}
							//go to the new row
							j++;
						//reset the column variable to zero
							r=0;
							//reset the num string to empty string
							num="";
					}
					//just close the stream when finished
			
					stream.close();
			}
			catch(Exception ll){
				// A failure part way through leaves mapData partly filled, and loading still goes
				// on to items and mines.
				ll.printStackTrace();
				try{
					stream.close();
				}
				catch(Exception exx){
					exx.printStackTrace();
				}
			}
		
			//Read items	
		
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
			try{
				temp="";
			stream=null;
			// Items and mines are chosen by the level field, not by textFile, so level must
			// already hold the new level number when this runs.
			stream=textFile.getClass().getResourceAsStream("/gameapi/items_"+level);
				int r=0;//column
				int j=0;//row
				int nr=0;
				int k=0;
				String num="";
				
				//Read the items count
					while( (i=stream.read())!=13){
						temp=temp+(char)i;
					}
					nr=Integer.parseInt(temp);					
					//generate the items array
					items=new int[nr][3];
					temp="";
					
					// Each item line holds three comma-separated ints, for example "120,35,2"
					// giving items[j] = {120,35,2}; the outer read() takes the first digit of each
					// value and skips the LF after each CR.
					while( (i=stream.read())!=-1&&stream.available()>=0){
						if(i!=10)
							num=num+(char)i;
						while(((k=stream.read())!=13 )&&k!=-1&&(k!=',')&&stream.available()>=0){
						
									num=num+(char)k;
																	
								}
									// The inner loop stops at a comma or at the CR; a CR also
									// moves storage to the next item row.
									items[j][r]=(Integer.parseInt(num));
									r++;
									num="";
								
							if(k==13){
								r=0;
								j++;
							}
						
						}
					stream.close();
					}
			catch(Exception ll){
				ll.printStackTrace();
				
			}
			
				//load mines!
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
			try{
				temp="";
			stream=null;
			stream=textFile.getClass().getResourceAsStream("/gameapi/mines_"+level);
				int r=0;//column
				int j=0;//row
				int nr=0;
				int k=0;
				String num="";
				
				//Read the Length
					while( (i=stream.read())!=13){
						temp=temp+(char)i;
					}
					nr=Integer.parseInt(temp);					
					//generate the mines array
					mines=new int[nr][2];
					temp="";
					
					//R should always be 0 or 1
					while( (i=stream.read())!=-1&&stream.available()>=0){
						if(i!=10)
							num=num+(char)i;
						while(((k=stream.read())!=13 )&&k!=-1&&(k!=',')&&stream.available()>=0){											
									num=num+(char)k;
																	
						}
									// Lines past the declared count are read but not stored.
									if(j<mines.length)
									mines[j][r]=(Integer.parseInt(num));	
									r++;
									num="";
								
							if(k==13){
								r=0;
								j++;
							}	
											
					}
					stream.close();
			}					
			
			catch(Exception ll){
				ll.printStackTrace();
				try{
					stream.close();
				}
				catch(Exception ee){
					ee.printStackTrace();
				}
				
			}
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
		}
	 
	 
	
	 /**
	  * The thread is created first but started only at the end, after world, player, enemies and
	  * turrets exist, because run and paint dereference them.
	  */
	 private void initGame() throws Exception{
		 /*
			 * starting the game
			 */
				
		  loader.progressBar.setValue(loader.progressBar.getValue()+1);
			 
		 	Thread t=new Thread(this);
		 
		    camX=0;
		    camY=0;
			loadLevel("/gameapi/lev1");
			
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
			setCommandListener(this);
			addCommand(new Command("Выход", Command.EXIT, 1));
			// create lives icon
			liveIcon = Image.createImage("/gameapi/LiveStar.png");
			heartIcon=Image.createImage("/gameapi/Heart.png");
			
			
			for(int i=0; i<tileImages.length; i++){
				if(i!=13){
					tileImages[i]=Image.createImage("/gameapi/"+i+".png");
				}	
				
			}
			
			//Player Init	
			
			player=new PlatformWalker(Image.createImage("/gameapi/stop_r.png"),35+5,35,true);
					
			camY=player.getY()-(getHeight()/2);
			camX=player.getX()-(getWidth()/2);
			
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
				
			////Enemy Init
			for(int i=0; i<enemySpawns[level-1].length;i++){
				// Enemies and turrets receive the player now and the TileMap only after it is
				// built, since the map itself takes these lists.
				MovingEnemy enemy=new MovingEnemy(enemySpawns[level-1][i][0],enemySpawns[level-1][i][1],enemySpawns[level-1][i][2],player,this.getWidth(),(byte)enemySpawns[level-1][i][3]);
				enemies.addElement(enemy);		
			}
			//Turret init
			for(int i=0; i<turretSpawns[level-1].length;i++){
				turrets.addElement(new Turret(turretSpawns[level-1][i][0],turretSpawns[level-1][i][1],this.getWidth(),player,(byte)turretSpawns[level-1][i][2]));
			}
			
			
			
			// The map's tile width and height come from tile image 0.
			world=new TileMap(mapData,tileImages,getWidth(),getHeight(),
			 tileImages[0].getWidth(),tileImages[0].getHeight(),
			 solidTileIds,player,enemies,items,mines,turrets);
			player.setLevel(world);
			for(int i=0; i<enemies.size(); i++){
				((MovingEnemy)(enemies.elementAt(i))).setMap(world);
			}
			for(int i=0;i<turrets.size(); i++){
				((Turret)(turrets.elementAt(i))).setMap(world);
			}
			
			loader.progressBar.setValue(loader.progressBar.getValue()+1);
		//Finalize loading - dereference loading form (for garbage collection)
			GameContext.gameRunner=null;
			System.gc();

			t.start();
		
	}
	
	
		/**
		 * Only switches the display back to MIDlet1.canvas; stopped is not set, so the run thread
		 * keeps looping.
		 */
		public void commandAction(Command c, Displayable s){
			if(c.getCommandType()==Command.EXIT){			
				System.gc();
				MIDlet1.display.setCurrent(MIDlet1.canvas);
			}
		}
		
		
		//LoadNext level
		public void nextLevel(){

			lives=2;
			// level is advanced before loadLevel so that the items_ and mines_ resources of the
			// new level are read.
			level++;
		
			enemies.removeAllElements();
			loadLevel("/gameapi/lev"+level);
			
			
				
			
			try{
				// A new player is created, so enemies and turrets are rebuilt afterwards to
				// reference it, and the TileMap is replaced rather than reset.
				player=new PlatformWalker(Image.createImage("/gameapi/stop_r.png"),levelStart[level-1][0],levelStart[level-1][1],true);
				for(int i=0; i<enemySpawns[level-1].length;i++){
				MovingEnemy enemy=new MovingEnemy(enemySpawns[level-1][i][0],enemySpawns[level-1][i][1],enemySpawns[level-1][i][2],player,this.getWidth(),(byte)enemySpawns[level-1][i][3]);
				enemies.addElement(enemy);								
			}
				turrets.removeAllElements();
				for(int i=0; i<turretSpawns[level-1].length;i++){
					turrets.addElement(new Turret(turretSpawns[level-1][i][0],turretSpawns[level-1][i][1],this.getWidth(),player,(byte)turretSpawns[level-1][i][2]));
				}
		
				
			world=new TileMap(mapData,tileImages,getWidth(),getHeight(),
					 tileImages[0].getWidth(),tileImages[0].getHeight(),
					 solidTileIds,player,enemies,items,mines,turrets);
					player.setLevel(world);
			for(int i=0; i<enemies.size(); i++){
				((MovingEnemy)(enemies.elementAt(i))).setMap(world);
			}
			for(int i=0;i<turrets.size(); i++){
				((Turret)(turrets.elementAt(i))).setMap(world);
			}
				// Cleared only after the new world is wired, which resumes input handling and
				// repainting in run.
				levelDone=false;
			}
			catch(Exception p){
				p.printStackTrace();
			}
			MIDlet1.display.setCurrent(this);
			
		}
		
		public void keyPressed(int key){
			
			// While squashed, a FIRE press (game action 8) with lives left and more than three
			// death frames spends one life and one hit and respawns; every other key is ignored.
			if(player.squashed){
				if(lives>0){
					if(getGameAction(key)==8&&deathTicks>3){
						player.hits--;
						lives--;
						world.respawn();
						deathTicks=0;
					}
				}
				return;
			}
			
			// Once the level is complete, FIRE on level 3 (finalLevel-1) sets missionComplete; on
			// earlier levels it shows a LoadingForm bound to this canvas, whose thread calls
			// nextLevel.
			if(world.isLevelComplete()&&!player.squashed){
				if(getGameAction(key)==8){
					if(level==finalLevel-1){
						missionComplete=true;
						return;
					}
					LoadingForm loadOut=new LoadingForm(this);
					MIDlet1.display.setCurrent(loadOut);
					Thread t=new Thread(loadOut);
					t.start();
				}
			
				return;
			}
			
		
		if(player.squashed)
			return;	
		idle=false;
		lastKey=key;
		keyHandled=false;
		switch(getGameAction(key)){
		// number keys without a game action adjust the facing offset
		case 0:
			switch(key){
			// For keys 1 and 3, facing offsets 3 to 5 give offset-1 (offset 5 gives
			// setMaxSpeed(4)), 7 gives 0, 0 to 2 give offset+1, and 6 depends on moveState.
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				if(player.getFacingOffset()==6){
					if(moveState==0){
					player.setMaxSpeed(7);
				}
					else if(moveState==4){
						player.setMaxSpeed(5);
					}
				}
				else if(player.getFacingOffset()>2&&player.getFacingOffset()!=7){
					player.setMaxSpeed(player.getFacingOffset()-1);
				}
				
				else if(player.getFacingOffset()==7){
					player.setMaxSpeed(0);
				}
				else{
					player.setMaxSpeed(player.getFacingOffset()+1);
				}
				break;	
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				// For keys 7 and 9, offset 1 gives 0, 0 gives 7, 7 gives 6, 3 to 6 give offset+1,
				// and 2 depends on moveState.
				if(player.getFacingOffset()==2){
					if(moveState==0){
					player.setMaxSpeed(1);
				}
					else if(moveState==4){
						player.setMaxSpeed(3);
					}
				}
				else if(player.getFacingOffset()<2&&player.getFacingOffset()!=0){
					player.setMaxSpeed(player.getFacingOffset()-1);
				}
				else if(player.getFacingOffset()==0){
					player.setMaxSpeed(7);
				}
				
				else if(player.getFacingOffset()==7){
					player.setMaxSpeed(6);
				}
				else {
					player.setMaxSpeed(player.getFacingOffset()+1);
				}
				
				break;
			}
			
			break;
		}
		
		// The same key is then matched as a game action; LEFT and RIGHT only set moveState, and
		// paint performs the move.
		switch(getGameAction(key)){
		case Canvas.UP:
			if(!player.stepped&&player.grounded)
				player.moveUp(shotIndex);
	
			break;
		case Canvas.LEFT:
			// Pressing left while facing right (moveState > 0) gives -1, and pressing it again
			// gives -2.
			if(moveState>0)
				moveState=-1;
			else
				moveState=-2;
			controlType=0;
			break;
		case Canvas.RIGHT:
			if(moveState<0)
				moveState=1;
			else
				moveState=2;
			controlType=0;
			break;
		case Canvas.DOWN:
			if(!player.stepped&&player.grounded)
				player.moveDown();
			
			break;
		case Canvas.FIRE:
			world.fire(1);
			break;
		case Canvas.GAME_A:
		case Canvas.GAME_B:
		case Canvas.GAME_C:
		case Canvas.GAME_D:
			player.switchWeapon();
			break;
		}
		
	}
	
	/**
	 * Clearing idle's counterpart stops the run loop repeating lastKey; if no frame has been
	 * painted since the press, the moveState reset is skipped here and run performs it later.
	 */
	public void keyReleased(int key){
	
		idle=true;
		if(keyHandled){
			shotIndex=0;
			if(moveState>0)
				moveState=1;
			else if(moveState<0)
				moveState=-1;
		}
			
	}
	
	/**
	 * Movement is applied here, once per paint, not in run; moveState -2, -1, 1 and 2 map to move
	 * directions 0, 2, 3 and 1.
	 */
	protected void paint(Graphics g){
		if(!(world.isLevelComplete())){
			if(moveState==-2){
				player.move((byte)0,(byte)controlType);
				
			}
			else if(moveState==-1){
				player.move((byte)2,(byte)controlType);
			}
			else if (moveState==1){
				player.move((byte)3, (byte) controlType);
			}	
			else if(moveState==2){
				player.move((byte)1,(byte)controlType);
				
			}
	
		
		// The view origin centres the player: a player at 300,200 on a 240x320 screen renders from
		// 180,40.
		g.drawImage(world.render(player.getX()-(getWidth()/2),player.getY()-(getHeight()/2)),0,0,Graphics.TOP|Graphics.LEFT);
	
					// A raised hits count raises lives; otherwise hits is brought down to lives.
					if(player.hits>lives)
					lives=player.hits;
				else
					player.hits=lives;
					for(int i=0;i<player.hits; i++){
					g.drawImage(liveIcon,0+i*liveIcon.getWidth()+3*i, 0, Graphics.TOP|Graphics.LEFT);
				}
				/*
				 * PLAYER HEALTH
				 */
					for(int q=0; q<player.getHealth(); q++){
						// Hearts are drawn right to left with 3-pixel gaps: with a 240-pixel
						// screen and a 16-pixel heart, q=0 sits at x=224 and q=1 at 205.
						g.drawImage(heartIcon,getWidth()-(q*(heartIcon.getWidth()+3))-heartIcon.getWidth()
												, 0, Graphics.TOP|Graphics.LEFT);
					}
				if(player.squashed){
					
				
					// Grows with each repaint, about every 100 ms from run, which paces the
					// respawn check in keyPressed.
					deathTicks++;
				g.setColor(0, 0, 190);
				Font f=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
				g.setFont(f);
					if(lives>0){
						
						
						g.drawString("Вы убиты",(getWidth()-f.stringWidth("Вы убиты"))/2,(getHeight()/2)-f.getHeight(),
								Graphics.TOP|Graphics.LEFT);
						g.drawString("Вы убиты",(getWidth()-f.stringWidth("Вы убиты"))/2,(getHeight()/2)-f.getHeight(),
								Graphics.TOP|Graphics.LEFT);
						g.drawString("Нажмите 5",(getWidth()-f.stringWidth("Нажмите 5"))/2,getHeight()/2+3,
								Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.drawString("Конец ",(getWidth()-f.stringWidth("Конец "))/2,(getHeight()/2)-f.getHeight(),
								Graphics.TOP|Graphics.LEFT);
						Font fSmall=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
						g.setFont(fSmall);
						g.drawString("Мисия провалена",(getWidth()-fSmall.stringWidth("Мисия провалена"))/2,getHeight()/2+3,
								Graphics.TOP|Graphics.LEFT);		
						
					}
					
				}
		}
		else{
			// Stops the run loop's input and repaint work until nextLevel.
			levelDone=true;
			g.setColor(0, 0, 190);
			Font f=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(f);
			if(missionComplete){
				g.setColor(0x0);
				g.fillRect(0,0, getWidth(), getHeight());
				g.setColor(255,255,255);
				String endGame = "Мисия завершена успешно. Вы выграли. Карта вам поможет Вам найти секретный бункер. Продолжение следует...";
				Font eF=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(eF);
				int vertOffset=0; //vertical Offset
				int horizontalShift=0; //horizontal Offset
			//parse the text , break it in lines, draw each line
				for (int i=0; i<endGame.length(); i++){
					if(horizontalShift+eF.charWidth(endGame.charAt(i))<this.getWidth())
					{
						g.drawChar(endGame.charAt(i),horizontalShift, vertOffset,Graphics.TOP|Graphics.LEFT);
						horizontalShift+=eF.charWidth(endGame.charAt(i));
					}
					else{
						vertOffset+=eF.getHeight();
						horizontalShift=0;
						
						g.drawChar(endGame.charAt(i),horizontalShift, vertOffset,Graphics.TOP|Graphics.LEFT);
						horizontalShift= horizontalShift+eF.charWidth(endGame.charAt(i));
					}
				}
			}
			else if(level==finalLevel-1){
				try{
					// The map image is loaded on each paint of this screen; if loading fails, a
					// text line is drawn instead.
					Image mapScreen= Image.createImage("/gameapi/MAP.png");
					g.drawImage(mapScreen,(this.getWidth()-mapScreen.getWidth())/2, (this.getHeight()-mapScreen.getHeight())/2, Graphics.TOP|Graphics.LEFT);		
				}
				catch(Exception EE){
					EE.printStackTrace();
					g.drawString("Конец ",(getWidth()-f.stringWidth("Конец "))/2,getHeight()/2+3,
						Graphics.TOP|Graphics.LEFT);
				}
			}
			else{
			// Shows the number of the level that will load next.
			g.drawString("Уровень"+(level+1),(getWidth()-f.stringWidth("Уровень"+(level+1)))/2,(getHeight()/2)-f.getHeight(),
					Graphics.TOP|Graphics.LEFT);
			g.drawString("Нажмите 5",(getWidth()-f.stringWidth("Нажмите 5"))/2,getHeight()/2+3,
					Graphics.TOP|Graphics.LEFT);
			}
		}
	
		// Marks that the latest key press has been applied by a frame.
		keyHandled=true;
	}
		
	
/**
 * Each pass either repeats the held key's action or, with no key held and the press already
 * painted, returns moveState to its resting value, then repaints and sleeps 100 ms. Once
 * missionComplete is set, it repaints one last time and exits.
 */
public void run(){
	while(stopped==false){
		if(missionComplete){
			this.repaint();
			break;
		}
		if(levelDone==false){
		
			if(idle==false){
			switch(getGameAction(lastKey)){
			
			case Canvas.UP:
				// A held UP jumps again only in player states 3 and 4, while grounded and not
				// stepped.
				if((player.state==3||player.state==4)&&!player.stepped){
					if(player.grounded){
					player.moveUp(shotIndex);
						}
				}
				break;
			case Canvas.LEFT:
				if(moveState>0)
					moveState=-1;
				else
					moveState=-2;
				// Holding a direction uses control type 3 (run), while a fresh press in keyPressed
				// uses 0.
				controlType=3;
				
				break;
			case Canvas.DOWN:
				if(player.state!=1 && !player.stepped)
					if(player.grounded)
					player.moveDown();
				break;
			case Canvas.RIGHT:
				if(moveState<0)
					moveState=1;
				else
					moveState=2;
				controlType=3;
				break;
			
			
		
			}
			}
			else{
		
			if(keyHandled){
				
				shotIndex=0;
				if(moveState>0)
					moveState=1;
				else if(moveState<0){
					moveState=-1;
				}
			}
			}
			
			repaint();
			try{
				Thread.currentThread().sleep(100);
			}
			catch(Exception p){
				p.printStackTrace();
			}
	}

	}
}
	

}
