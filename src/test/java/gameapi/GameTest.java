package gameapi;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts gameapi.MIDlet1 once in MicroEmulator, headless, and runs each job of Play in the
 * MIDlet's own class loader, where the game's classes and statics live.
 */
public class GameTest {
    static Object play;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        Headless.main(new String[] {"--appclasspath", "target/classes:target/test-classes", "gameapi.MIDlet1"});
        ClassLoader midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        play = Class.forName("gameapi.Play", true, midletLoader).newInstance();
    }

    static void play(String job) throws Throwable {
        try {
            play.getClass().getMethod(job).invoke(play);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void mainScreen() throws Throwable {
        play("mainScreen");
    }

    @Test
    public void help() throws Throwable {
        play("help");
    }

    @Test
    public void start() throws Throwable {
        play("start");
    }

    @Test
    public void move() throws Throwable {
        play("move");
    }

    @Test
    public void shoot() throws Throwable {
        play("shoot");
    }

    @Test
    public void baton() throws Throwable {
        play("baton");
    }

    @Test
    public void attack() throws Throwable {
        play("attack");
    }

    @Test
    public void mineAndStar() throws Throwable {
        play("mineAndStar");
    }

    @Test
    public void saveAndRespawn() throws Throwable {
        play("saveAndRespawn");
    }

    @Test
    public void nextLevel() throws Throwable {
        play("nextLevel");
    }

    @Test
    public void gameWon() throws Throwable {
        play("gameWon");
    }

    @Test
    public void leaveAndRestart() throws Throwable {
        play("leaveAndRestart");
    }
}
