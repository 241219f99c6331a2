package gameapi;

import static org.junit.Assert.assertTrue;

/**
 * The jobs, played through the game's own classes; loaded by the MIDlet's class loader.
 */
public class Play {

    public void mainScreen() {
        assertTrue(MIDlet1.display.getCurrent() instanceof GameContext);
    }
}
