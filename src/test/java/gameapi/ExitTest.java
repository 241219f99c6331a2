package gameapi;

import org.junit.Test;

/** Выход on the main screen ends the MIDlet; in a JVM of its own, as nothing runs after it. */
public class ExitTest {

    @Test
    public void exit() throws Throwable {
        GameTest.startMIDlet();
        GameTest.play("exit");
    }
}
