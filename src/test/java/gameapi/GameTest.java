/*
 * Boots the game MIDlet once in a headless MicroEmulator and keeps the class loader that defined
 * it. Each JUnit test then becomes a reflective call of one public method on a fresh gameapi.Play
 * or gameapi.Rules loaded by that same loader. All tests share the one running MIDlet, so each job
 * must bring the screens into the state it needs by itself. ExitTest reuses startMIDlet and play
 * for the one job that ends the MIDlet.
 */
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
    static ClassLoader midletLoader;

    @BeforeClass
    public static void startMIDlet() throws Exception {
        // Both output folders go on the app class path so that Play and Rules are defined by the
        // MIDlet's loader; a copy loaded by the JUnit loader would be a distinct class with its
        // own, separate statics.
        Headless.main(new String[] {"--appclasspath", "target/classes:target/test-classes", "gameapi.MIDlet1"});
        midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Runs a method of a fresh instance of gameapi.Play or gameapi.Rules, as the MIDlet loads them. */
    static void run(String className, String method) throws Throwable {
        // A new instance per call, made through the default public constructor, so Rules starts
        // every test with empty enemy and turret vectors.
        Object o = Class.forName(className, true, midletLoader).newInstance();
        try {
            o.getClass().getMethod(method).invoke(o);
        } catch (InvocationTargetException e) {
            // Rethrows what the job itself threw, so JUnit reports the job's assertion rather than
            // the reflection wrapper.
            throw e.getCause();
        }
    }

    static void play(String job) throws Throwable {
        run("gameapi.Play", job);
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

    // the rules the jobs rest on

    @Test
    public void tileGridAndCamera() throws Throwable {
        run("gameapi.Rules", "tileGridAndCamera");
    }

    @Test
    public void pickUpBoxes() throws Throwable {
        run("gameapi.Rules", "pickUpBoxes");
    }

    @Test
    public void shots() throws Throwable {
        run("gameapi.Rules", "shots");
    }

    @Test
    public void respawn() throws Throwable {
        run("gameapi.Rules", "respawn");
    }

    @Test
    public void walkerStates() throws Throwable {
        run("gameapi.Rules", "walkerStates");
    }

    @Test
    public void enemyHitAndPatrol() throws Throwable {
        run("gameapi.Rules", "enemyHitAndPatrol");
    }

    @Test
    public void turretTurnAndCoolDown() throws Throwable {
        run("gameapi.Rules", "turretTurnAndCoolDown");
    }
}
