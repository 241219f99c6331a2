package gameapi;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

/**
 * The jobs, played through the game's own classes; loaded by the MIDlet's class loader.
 */
public class Play {

    /** Waits, with a generous bound, until a screen of the given class is current. */
    static Displayable waitCurrent(Class screen) throws InterruptedException {
        for (int i = 0; i < 200 && !screen.isInstance(MIDlet1.display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        assertTrue("current: " + MIDlet1.display.getCurrent(), screen.isInstance(MIDlet1.display.getCurrent()));
        return MIDlet1.display.getCurrent();
    }

    public void mainScreen() throws Exception {
        waitCurrent(GameContext.class);
    }
}
