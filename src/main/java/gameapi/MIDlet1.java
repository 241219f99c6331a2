/*
 * Application entry point that publishes itself, its Display and its screens through static fields
 * for other classes. The constructor loads localized text before startApp builds GameContext,
 * whose command labels read that text.
 */
package gameapi;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet main class.
 */
public class MIDlet1 extends MIDlet
{
    private static MIDlet1 instance;
    public static Display display;
    public static GameContext canvas;
    public static GameCanvas gameCanvas;

    public MIDlet1() {
        instance = this;
        LocalizedText.load();
    }

    public void startApp() {
      display = Display.getDisplay(this);
      canvas = new gameapi.GameContext();
      display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }


    /**
     * Called from GameContext's Exit command; it runs destroyApp, then notifyDestroyed.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

}
