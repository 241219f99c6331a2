package gameapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Выход on the main screen ends the MIDlet; in a JVM of its own, as nothing runs after it. */
public class ExitTest {

    @Test
    public void exit() throws Throwable {
        // GameTest's @BeforeClass does not run for this class, so the emulator is started here.
        GameTest.startMIDlet();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        GameTest.play("exit");
        // The MIDlet ends on another thread, so this polls for up to 1000 × 20 ms, about 20 s.
        for (int i = 0; i < 1000 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(20);
        }
        assertNull("the emulator dropped the ended MIDlet", MIDletBridge.getMIDletContext(midlet));
    }
}
