/*
 * Drives the game from the test thread through the entry points the emulator uses (commandAction,
 * keyPressed and keyReleased) while the game's own tick thread moves, checks and paints. Until
 * polls for the effect of each step, and frame, press and throughDoor build on it to wait for one
 * painted frame or a finished level change. The shared state is the MIDlet1 statics (display,
 * canvas, gameCanvas), so every job starts from home() or newGame() rather than from whatever
 * screen the previous job left. Private fields are read through get.
 */
package gameapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The jobs of the game, played through its own classes and level files. GameTest loads
 * this class with the MIDlet's class loader, so MIDlet1 here is the running MIDlet's.
 */
public class Play {

    /** Polls ok() until it holds, for up to 20 s; the game's own threads do the work meanwhile. */
    abstract static class Until {
        /**
         * Running the check in the constructor lets each wait be a single anonymous-class
         * expression; 1000 polls of 20 ms give the 20 s limit.
         */
        Until(String what) {
            for (int i = 0; i < 1000 && !ok(); i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as a test error instead of silently cutting the
                    // wait short.
                    throw new RuntimeException(e);
                }
            }
            // Checks once more after the loop, so a condition met during the last sleep still
            // passes, and a timeout fails with the text naming what was awaited.
            assertTrue(what, ok());
        }

        abstract boolean ok();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the field must be declared
     * there and not inherited; setAccessible opens private fields.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns the current screen once it is an instance of the given class, or fails after the
     * Until limit.
     */
    static Displayable waitCurrent(final Class screen) {
        new Until("current screen: " + screen) {
            boolean ok() {
                return screen.isInstance(MIDlet1.display.getCurrent());
            }
        };
        return MIDlet1.display.getCurrent();
    }

    /** The main screen, left to through the game's Выход where a game is shown. */
    static GameContext home() {
        Displayable d = MIDlet1.display.getCurrent();
        // From a running game a freshly built Command with the Выход label and EXIT type is sent;
        // from the help Alert the main canvas is set back directly; any other screen is simply
        // waited on until the main screen shows.
        if (d instanceof GameCanvas) {
            ((GameCanvas) d).commandAction(new Command("Выход", Command.EXIT, 1), d);
        } else if (d instanceof Alert) {
            MIDlet1.display.setCurrent(MIDlet1.canvas);
        }
        return (GameContext) waitCurrent(GameContext.class);
    }

    /** Начать on the main screen, then the game screen it loads. */
    static GameCanvas newGame() {
        GameContext gc = home();
        // Remembering the previous game canvas lets the wait tell the freshly loaded game apart
        // from the one just left, which would otherwise satisfy the check at once.
        final GameCanvas old = MIDlet1.gameCanvas;
        gc.commandAction(gc.startCommand, gc);
        new Until("a new game shown") {
            boolean ok() {
                return MIDlet1.gameCanvas != old && MIDlet1.display.getCurrent() == MIDlet1.gameCanvas;
            }
        };
        return MIDlet1.gameCanvas;
    }

    /** Taps a key, pressed and released within one tick, and lets one frame be painted. */
    static void press(GameCanvas g, int action) {
        g.keyPressed(g.getKeyCode(action));
        // Both calls come before the wait, so the tap is already over before the frame it is
        // judged by is painted.
        g.keyReleased(g.getKeyCode(action));
        frame(g);
    }

    /** Waits for the tick thread to paint one frame. */
    static void frame(final GameCanvas g) {
        // Cleared here and set again by the game when it paints, so only a frame painted after
        // this call ends the wait.
        g.keyHandled = false;
        new Until("a frame painted") {
            boolean ok() {
                return g.keyHandled;
            }
        };
    }

    static int tickThreads() {
        int n = 0;
        // Counts, over every live thread, the stack frames that are GameCanvas.run; start, gameWon
        // and leaveAndRestart expect 1 or 0, telling whether old loops have ended.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("gameapi.GameCanvas") && e.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields 0xAARRGGBB; masking drops alpha so comparisons use plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    static Image painted(GameCanvas g) {
        // Paints on the test thread into an off-screen image of the canvas's size, apart from the
        // tick thread's own painting.
        Image img = Image.createImage(g.getWidth(), g.getHeight());
        g.paint(img.getGraphics());
        return img;
    }

    /** Puts the player on a door of the current level and goes through it with FIRE. */
    static void throughDoor(final GameCanvas g, int x, int y) throws Exception {
        // Moves the player straight onto the door, then waits for the tick thread to flag the
        // level complete, so FIRE is pressed only once the game has registered the door.
        g.player.setX(x);
        g.player.setY(y);
        new Until("level done") {
            boolean ok() {
                return g.world.isLevelComplete();
            }
        };
        // Read before FIRE so the later wait can demand exactly one level more.
        final byte level = ((Byte) get(g, "level")).byteValue();
        g.keyPressed(g.getKeyCode(Canvas.FIRE));
        g.keyReleased(g.getKeyCode(Canvas.FIRE));
        // Waiting for the loading form first ensures the switch has begun before the checks, which
        // run on the same canvas object.
        waitCurrent(LoadingForm.class);
        new Until("next level shown and playing") {
            boolean ok() {
                try {
                    // All three must hold together: the level advanced by one, levelDone cleared
                    // for the new level, and this same canvas current again after the loading
                    // form.
                    return ((Byte) get(g, "level")).byteValue() == level + 1
                            && !((Boolean) get(g, "levelDone")).booleanValue()
                            && MIDlet1.display.getCurrent() == g;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    // ---- jobs ----

    public void mainScreen() throws Exception {
        GameContext gc = home();
        // The logo sits at the origin, the centre pixel must carry the main screen's background
        // colour, and the three commands carry the labels the game shows.
        assertNotNull(gc.logo);
        assertEquals(0, gc.logoX);
        assertEquals(0, gc.logoY);
        Image img = Image.createImage(gc.getWidth(), gc.getHeight());
        gc.paint(img.getGraphics());
        assertEquals(0x204070, pixel(img, gc.getWidth() / 2, gc.getHeight() / 2));
        assertEquals("Начать", gc.startCommand.getLabel());
        assertEquals("Выход", gc.exitCommand.getLabel());
        assertEquals("Справка", gc.aboutCommand.getLabel());
    }

    public void help() {
        GameContext gc = home();
        // Справка shows an Alert holding the instructions with a FOREVER timeout, so it stays
        // until dismissed; home() afterwards leaves it through its Alert branch.
        gc.commandAction(gc.aboutCommand, gc);
        Alert a = (Alert) waitCurrent(Alert.class);
        assertEquals(LocalizedText.instructions, a.getString());
        assertEquals(Alert.FOREVER, a.getTimeout());
        home();
    }

    /** Выход on the main screen; ExitTest sees the MIDlet end. */
    public void exit() {
        // Kept out of GameTest: once the MIDlet has ended, later jobs there would have no running
        // game to drive.
        GameContext gc = home();
        gc.commandAction(gc.exitCommand, gc);
    }

    public void start() throws Exception {
        GameContext gc = home();
        gc.commandAction(gc.startCommand, gc);
        waitCurrent(LoadingForm.class);
        // The loading bar counts seven steps. Level 1's map is 26 rows by 32 columns, and the
        // sampled cells pin tiles later jobs rely on, such as the save point (4) at [24][5] and
        // the ladder (3) at [20][6].
        assertEquals(7, LoadingForm.progressBar.getMaxValue());
        final GameCanvas g = (GameCanvas) waitCurrent(GameCanvas.class);
        assertEquals(26, g.mapData.length);
        assertEquals(32, g.mapData[0].length);
        assertEquals(0, g.mapData[0][31]);
        assertEquals(4, g.mapData[24][5]);
        assertEquals(6, g.mapData[24][30]);
        assertEquals(3, g.mapData[20][6]);
        assertEquals(1, g.mapData[24][1]);
        // The first item is {id 1, x 200, y 25}, the star that mineAndStar picks up; the first
        // mine sits at x 220, y 95.
        assertEquals("[1, 200, 25]", java.util.Arrays.toString(g.items[0]));
        assertEquals("[220, 95]", java.util.Arrays.toString(((int[][]) get(g, "mines"))[0]));
        assertEquals(7, ((Vector) get(g, "enemies")).size());
        assertEquals(3, g.turrets.size());
        assertEquals(40, g.player.getX());
        assertEquals(35, g.player.getY());
        // lives is set by the tick thread as it paints, from the player's hits, so it is waited
        // for rather than read at once.
        new Until("painted by the tick thread: lives follow the player's hits") {
            boolean ok() {
                return g.lives == 5;
            }
        };
        // Exactly one GameCanvas.run loop must be live for the one game.
        assertEquals(1, tickThreads());
        Image img = painted(g);
        assertEquals(0xFFFF00, pixel(img, 2, 2));
        assertEquals(0xFF0000, pixel(img, g.getWidth() - 2, 2));
    }

    public void move() {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        // Holding RIGHT lets the tick thread keep walking until x reaches 60 from the start at 40.
        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        new Until("walked right") {
            boolean ok() {
                return p.getX() >= 60;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.RIGHT));
        frame(g);
        int x = p.getX();
        // A single LEFT tap while facing right only turns: x is unchanged and the facing offset
        // becomes 0.
        press(g, Canvas.LEFT);
        assertEquals("a fresh press on the other side turns in place", x, p.getX());
        assertEquals(0, p.getFacingOffset());
        g.keyPressed(g.getKeyCode(Canvas.LEFT));
        new Until("walked left") {
            boolean ok() {
                return p.getX() <= 50;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.LEFT));
        // DOWN crouches (state 1, sprite 14 high) and UP stands again (state 0, 20 high).
        press(g, Canvas.DOWN);
        assertEquals(1, p.state);
        assertEquals(14, p.getSprite().getHeight());
        press(g, Canvas.UP);
        assertEquals(0, p.state);
        assertEquals(20, p.getSprite().getHeight());
        // the ladder (tile 3, column 6) up to the floor of row 5
        p.setX(122);
        // x 122 lies in the ladder's column; holding UP climbs until the player is on the upper
        // floor at y 110 and back in state 0.
        g.keyPressed(g.getKeyCode(Canvas.UP));
        new Until("climbed the ladder") {
            boolean ok() {
                return p.getY() == 110 && p.state == 0;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.UP));
        // open floor: falls back to the bottom floor
        p.setX(300);
        // Dropped in the air at y 80, the walker falls until it rests on the bottom floor at y 35,
        // its start height.
        p.setY(80);
        new Until("fell to the floor") {
            boolean ok() {
                return p.getY() == 35;
            }
        };
    }

    public void shoot() throws Exception {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        // Two shots from 50 px to the left of turret 0 remove it.
        final Turret t = (Turret) g.turrets.elementAt(0);
        p.setX(t.getX() - 50);
        for (int i = 0; i < 2; i++) {
            shootOnce(g);
        }
        assertFalse("the turret is removed", g.turrets.contains(t));
        final Vector enemies = (Vector) get(g, "enemies");
        final MovingEnemy e = (MovingEnemy) enemies.elementAt(0);
        // Speed 0 keeps the enemy in the line of fire; it survives two shots and goes with the
        // third.
        e.setSpeed(0);
        p.setX(e.getX() - 50);
        for (int i = 0; i < 2; i++) {
            shootOnce(g);
            assertTrue("hurt but alive", enemies.contains(e));
        }
        shootOnce(g);
        assertFalse("the enemy is removed", enemies.contains(e));
    }

    /**
     * Waits until no projectile is left, so each shot has hit or expired before the next count is
     * checked.
     */
    static void shootOnce(final GameCanvas g) {
        press(g, Canvas.FIRE);
        new Until("the shot is gone") {
            boolean ok() {
                return g.world.projectiles.isEmpty();
            }
        };
    }

    public void baton() throws Exception {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        // GAME_A selects weapon 1 and GAME_B weapon 0; weapon 1 is then chosen again for the
        // strike.
        press(g, Canvas.GAME_A);
        assertEquals(1, p.getWeapon());
        press(g, Canvas.GAME_B);
        assertEquals(0, p.getWeapon());
        press(g, Canvas.GAME_A);
        final Vector enemies = (Vector) get(g, "enemies");
        final MovingEnemy e = (MovingEnemy) enemies.elementAt(2);
        e.setSpeed(0);
        // Five pixels left of the stopped enemy 2 and at its height, FIRE with weapon 1 makes no
        // projectile; the strike alone removes the enemy, leaving 6 of the 7, and striking is
        // false afterwards.
        p.setX(e.getX() - 5);
        p.setY(e.getY());
        press(g, Canvas.FIRE);
        assertTrue(g.world.projectiles.isEmpty());
        new Until("the strike removes the enemy beside the player") {
            boolean ok() {
                return !enemies.contains(e);
            }
        };
        assertFalse(p.striking);
        assertEquals(6, enemies.size());
    }

    public void attack() throws Exception {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        Turret t = (Turret) g.turrets.elementAt(0);
        // Standing 50 px left of turret 0 lets its shot take the first heart.
        p.setX(t.getX() - 50);
        new Until("the turret's shot takes a heart") {
            boolean ok() {
                return p.getHealth() < 5;
            }
        };
        final int health = p.getHealth();
        final MovingEnemy shooter = (MovingEnemy) ((Vector) get(g, "enemies")).elementAt(2);
        // Placed 40 px ahead of enemy 2 on the side it moves towards, found from the sign of its
        // speed, so that its shot reaches the player.
        p.setX(shooter.getX() + (shooter.getSpeed() > 0 ? 40 : -40));
        p.setY(shooter.getY());
        new Until("the enemy's shot takes a heart") {
            boolean ok() {
                return p.getHealth() < health;
            }
        };
        // Enemy 0, placed 40 px ahead in the same way, charges, and its hit takes the player to
        // health 0.
        final MovingEnemy charger = (MovingEnemy) ((Vector) get(g, "enemies")).elementAt(0);
        p.setX(charger.getX() + (charger.getSpeed() > 0 ? 40 : -40));
        p.setY(charger.getY());
        new Until("the charge kills the player") {
            boolean ok() {
                return p.squashed;
            }
        };
        assertEquals(0, p.getHealth());
    }

    public void mineAndStar() throws Exception {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        // From x 190, walking right reaches the star at x 200; a picked item's id becomes -1, and
        // the tick thread then shows 6 lives.
        p.setX(190);
        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        new Until("the star is picked up") {
            boolean ok() {
                return g.items[0][0] == -1;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.RIGHT));
        new Until("a life more") {
            boolean ok() {
                return g.lives == 6;
            }
        };
        ((MovingEnemy) ((Vector) get(g, "enemies")).elementAt(2)).setSpeed(0);
        // Enemy 2 is stopped first so it cannot hurt the player before the mine; placing the
        // player at x 220 sets the mine off, killing the player and marking the mine's x as -1.
        p.setX(220);
        p.setY(110);
        new Until("the mine kills") {
            boolean ok() {
                return p.squashed;
            }
        };
        assertEquals(-1, ((int[][]) get(g, "mines"))[0][0]);
    }

    public void saveAndRespawn() throws Exception {
        final GameCanvas g = newGame();
        final PlatformWalker p = g.player;
        // Walking right from the start passes the save point, which turns tile [24][5] from 4 into
        // 5.
        g.keyPressed(g.getKeyCode(Canvas.RIGHT));
        new Until("passed the save point") {
            boolean ok() {
                return g.mapData[24][5] == 5;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.RIGHT));
        int savedX = ((Integer) get(g.world, "savedX")).intValue();
        // The saved x depends on where the player stood when the tile changed; every respawn below
        // must return exactly to it.
        assertTrue("saved at the player's column: " + savedX, savedX == 81 || savedX == 101);
        // Five deaths, each followed by FIRE: lives go 4, 3, 2, 1, 0 from the starting 5, and
        // every respawn restores the saved x, y 35 and 5 health.
        for (int lives = 4; lives >= 0; lives--) {
            die(g);
            if (lives == 4) {
                // Setting deathTicks to 127 and letting one frame pass checks that a death screen
                // shown that long still counts as shown for a while.
                g.deathTicks = 127;
                frame(g);
                assertTrue("the death screen shown long still counts", g.deathTicks > 3);
            }
            press(g, Canvas.FIRE);
            assertFalse(p.squashed);
            assertEquals(lives, g.lives);
            assertEquals(savedX, p.getX());
            assertEquals(35, p.getY());
            assertEquals(5, p.getHealth());
        }
        // A sixth death with no lives left, after which FIRE no longer respawns.
        die(g);
        press(g, Canvas.FIRE);
        assertTrue("no lives left: no respawn", p.squashed);
    }

    static void die(final GameCanvas g) {
        // Ten damage exceeds a full health of 5, so one call kills; more than 3 death ticks is the
        // point after which the jobs press FIRE.
        g.player.takeDamage((byte) 10);
        new Until("the death screen shown for a while") {
            boolean ok() {
                return g.deathTicks > 3;
            }
        };
    }

    public void nextLevel() throws Exception {
        final GameCanvas g = newGame();
        // Level 1's door at x 600 leads to level 2 on the same canvas, with the player at 560,
        // 275, 10 enemies, 2 turrets and a first item of id 1 at x 460, y 265.
        throughDoor(g, 600, 35);
        assertSame(g, MIDlet1.gameCanvas);
        final PlatformWalker p = g.player;
        assertEquals(560, p.getX());
        assertEquals(275, p.getY());
        assertEquals(21, g.mapData[8][20]);
        assertEquals(10, ((Vector) get(g, "enemies")).size());
        assertEquals(2, g.turrets.size());
        assertEquals("[1, 460, 265]", java.util.Arrays.toString(g.items[0]));
        // Walking left past 540 shows that the tick thread drives the player on level 2.
        g.keyPressed(g.getKeyCode(Canvas.LEFT));
        new Until("the tick thread moves the player on level 2") {
            boolean ok() {
                return p.getX() < 540;
            }
        };
        g.keyReleased(g.getKeyCode(Canvas.LEFT));
        // Level 2's door at x 400 leads to level 3: player at 260, 200, 15 enemies and 4 turrets.
        throughDoor(g, 400, 275);
        assertEquals(260, g.player.getX());
        assertEquals(200, g.player.getY());
        assertEquals(15, ((Vector) get(g, "enemies")).size());
        assertEquals(4, g.turrets.size());
        assertEquals(6, g.mapData[13][9]);
    }

    public void gameWon() throws Exception {
        final GameCanvas g = newGame();
        throughDoor(g, 600, 35);
        throughDoor(g, 400, 275);
        // On level 3, x 180 is the last door; while the player stands there, the centre of the
        // painted screen is still the map.
        g.player.setX(180);
        new Until("the last door reached") {
            boolean ok() {
                return g.world.isLevelComplete();
            }
        };
        assertEquals("the map", 0xD0C080, pixel(painted(g), g.getWidth() / 2, g.getHeight() / 2));
        // FIRE at the last door ends the game: the tick loop exits, and the painted screen shows
        // the end text with its bottom row black.
        press(g, Canvas.FIRE);
        new Until("the tick thread stops") {
            boolean ok() {
                return tickThreads() == 0;
            }
        };
        assertEquals("the end text on black", 0, pixel(painted(g), g.getWidth() / 2, g.getHeight() - 1));
    }

    public void leaveAndRestart() throws Exception {
        GameCanvas old = newGame();
        // Moving the old player makes it detectable if a new game kept the old position.
        old.player.setX(100);
        GameCanvas g = newGame();
        assertTrue(old != g);
        // Leaving drops the old game's world and its tick loop, so only one run frame remains, and
        // the new game starts at level 1, x 40.
        assertEquals(null, old.world);
        new Until("only the new game's thread runs") {
            boolean ok() {
                return tickThreads() == 1;
            }
        };
        assertEquals((byte) 1, ((Byte) get(g, "level")).byteValue());
        assertEquals(40, g.player.getX());
    }
}
