/*
 * Checks the map, walker, enemy, turret and projectile rules directly, without the tick thread.
 * Each test builds a small TileMap from a byte grid and calls render, update or the hit methods
 * itself, one step per call. render both advances the world and draws it, so pickups, mines and
 * projectile flight happen inside it. Tiles are drawn in greys that encode their id, which
 * tileAtPixel reads back to check the camera.
 */
package gameapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rules the jobs rest on, on small maps of 20x15 tiles; loaded by the MIDlet's class loader
 * like Play, where Images has been loaded by the main screen.
 */
public class Rules {
    /** The solid tile ids GameCanvas hands to TileMap. */
    static final int[] SOLID = {0, 2, 12, 16, 7, 8, 10, 9, 20, 11};

    /** A corridor two rows high: a ladder (3) in column 5, a low ceiling (2) over columns 8-10. */
    static final byte[][] CORRIDOR = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 1, 1, 1, 1, 3, 1, 1, 2, 2, 2, 0},
        {0, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

    /**
     * Handed to every TileMap by reference; shots adds an enemy and a turret after the map is
     * built and expects hitsTarget to remove them from these same vectors.
     */
    Vector enemies = new Vector();
    Vector turrets = new Vector();

    /** A map with a 40x30 view whose tile images have a colour of their own: grey id * 0x0F. */
    TileMap map(byte[][] tiles, PlatformWalker p, int[][] items, int[][] mines) {
        // Sixteen images cover ids 0 to 15; grey i * 0x0F0F0F puts i * 15 in each channel, at most
        // 225, so dividing a pixel by 0x0F0F0F gives the id back, for example 0xB4B4B4 for id 12.
        Image[] images = new Image[16];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(20, 15);
            Graphics g = images[i].getGraphics();
            g.setColor(i * 0x0F0F0F);
            g.fillRect(0, 0, 20, 15);
        }
        // Tiles are 20x15 as drawn and the view is 40x30, which shows two columns by two rows.
        TileMap m = new TileMap(tiles, images, 40, 30, 20, 15, SOLID, p, enemies, items, mines, turrets);
        // setLevel links the walker to the map so its moves collide with these tiles.
        p.setLevel(m);
        return m;
    }

    static PlatformWalker walker(int x, int y) {
        // A standing walker is 20 high and y is its top, counted upwards, so y 35 puts its bottom
        // on the top of row 0 at y 15.
        return new PlatformWalker(Images.stand[1], x, y, true);
    }

    static int tileAtPixel(Image img, int x, int y) {
        return Play.pixel(img, x, y) / 0x0F0F0F;
    }

    static Image render(TileMap m, PlatformWalker p) {
        // The camera origin is the player's position less half the view (20 and 15), which puts
        // the player in the middle.
        return m.render(p.getX() - 20, p.getY() - 15);
    }

    public void tileGridAndCamera() {
        byte[][] tiles = new byte[4][4];
        // tiles[r][c] = 4r + c, so every cell has its own id and grey.
        for (int i = 0; i < 16; i++) {
            tiles[i / 4][i % 4] = (byte) i;
        }
        PlatformWalker p = walker(65, 35);
        TileMap m = map(tiles, p, new int[0][], new int[0][]);
        // rows count from the bottom: the last map line is row 0
        assertEquals(12, m.tileAt(5, 5));
        // x 65 is column 3 and y 50 is row 3 from the bottom, the first map line, whose column 3
        // holds 3; in the same way (5, 5) is row 0, the last line, column 0, holding 12.
        assertEquals(3, m.tileAt(65, 50));
        // Tile 12 is in SOLID, 13 at (25, 5) is not, and 9 at (25, 20) is; points off the grid
        // count as blocked.
        assertFalse(m.isPassable(5, 5));
        assertTrue(m.isPassable(25, 5));
        assertFalse(m.isPassable(25, 20));
        assertFalse("outside the map at the right", m.isPassable(85, 5));
        assertFalse("and at the top", m.isPassable(5, 65));
        // A camera left of and below the map is clamped: the 30-pixel-high frame shows rows 0 and
        // 1, so its bottom-left pixel is tile 12 and its top-left pixel is tile 8.
        Image frame = m.render(-30, -30);
        assertEquals("clamped at the left and bottom", 12, tileAtPixel(frame, 0, 29));
        assertEquals(8, tileAtPixel(frame, 0, 0));
        // Far right, the two visible columns are 2 and 3, so the bottom-left is 14; far up, rows 2
        // and 3 show, giving 4 at the bottom-left and 0 at the top.
        frame = m.render(500, 0);
        assertEquals("pinned to the last columns", 14, tileAtPixel(frame, 0, 29));
        frame = m.render(0, 500);
        assertEquals("pinned to the top rows", 4, tileAtPixel(frame, 0, 29));
        assertEquals(0, tileAtPixel(frame, 0, 0));
    }

    public void pickUpBoxes() {
        // Items are {id, x, y} and mines {x, y}; the corridor's floor is row 0, so the walker
        // stands with its top at 35.
        PlatformWalker p = walker(99, 35);
        int[][] items = {{1, 100, 25}, {2, 140, 25}};
        int[][] mines = {{60, 20}};
        TileMap m = map(CORRIDOR, p, items, mines);
        render(m, p);
        // Only y changes between these renders, so the miss at 41 and the pickup at 35 isolate the
        // height rule; hits then rises from 5 to 6.
        p.setX(115);
        p.setY(41);
        render(m, p);
        assertEquals("left of and above the box: not picked up", 1, items[0][0]);
        p.setY(35);
        render(m, p);
        assertEquals(-1, items[0][0]);
        assertEquals("a star adds a life", 6, p.hits);
        // Item 2 is removed in the same way but leaves hits at 6.
        p.setX(140);
        render(m, p);
        assertEquals(-1, items[1][0]);
        assertEquals("other items give nothing", 6, p.hits);
        // Moving from x 49 to 55 brings the walker onto the mine at x 60, which kills outright:
        // squashed, health 0, and the mine's x set to -1.
        p.setX(49);
        render(m, p);
        assertFalse(p.squashed);
        p.setX(55);
        render(m, p);
        assertTrue("the right edge on the mine", p.squashed);
        assertEquals(0, p.getHealth());
        assertEquals(-1, mines[0][0]);
    }

    public void shots() {
        PlatformWalker p = walker(100, 35);
        TileMap m = map(CORRIDOR, p, new int[0][], new int[0][]);
        // A shot fired from x 100 survives five steps and is gone after the sixth.
        m.fire(1);
        for (int i = 0; i < 5; i++) {
            render(m, p);
        }
        assertEquals("within half a view width", 1, m.projectiles.size());
        render(m, p);
        assertEquals("past its range", 0, m.projectiles.size());
        // From x 200 the right wall, column 11 starting at x 220, stops the shot within four
        // steps.
        p.setX(200);
        m.fire(1);
        for (int i = 0; i < 4; i++) {
            render(m, p);
        }
        assertEquals("stopped by the wall", 0, m.projectiles.size());
        // Hand-made shots with images, one of them heading into the right wall, are likewise gone
        // after four steps.
        m.projectiles.addElement(new Projectile(200, 25, 4, 0, Images.stand[1], null));
        m.projectiles.addElement(new Projectile(30, 25, 0, 0, Images.stand[0], null));
        for (int i = 0; i < 4; i++) {
            render(m, p);
        }
        assertEquals("shots with an image are stopped by the walls too", 0, m.projectiles.size());

        // Each hit by hitsPlayer costs a heart; a shot one pixel above the walker's top y misses,
        // since y grows upwards.
        assertTrue(m.hitsPlayer(new Projectile(p.getX() - 3, p.getY() - 5, 4, 0, null, null)));
        assertEquals(4, p.getHealth());
        assertFalse("over the head", m.hitsPlayer(new Projectile(p.getX() - 3, p.getY() + 1, 4, 0, null, null)));
        assertTrue(m.hitsPlayer(new Projectile(p.getX() + 10, p.getY() - 5, 0, 0, null, null)));
        assertEquals(3, p.getHealth());

        // Enemy at x 60 and turret at x 150: the first hit on each only hurts, the second removes
        // it, and a shot with nothing left to hit returns false.
        MovingEnemy e = new MovingEnemy(60, 35, 20, p, 40, (byte) 0);
        e.setMap(m);
        enemies.addElement(e);
        Turret t = new Turret(150, 30, 40, p, (byte) 20);
        turrets.addElement(t);
        assertTrue(m.hitsTarget(new Projectile(57, 25, 4, 0, null, null)));
        assertTrue("hurt, not destroyed", enemies.contains(e));
        assertTrue(m.hitsTarget(new Projectile(e.getX() + 5, 25, 0, 0, null, null)));
        assertFalse(enemies.contains(e));
        assertTrue(m.hitsTarget(new Projectile(147, 25, 4, 0, null, null)));
        assertTrue(turrets.contains(t));
        assertTrue(m.hitsTarget(new Projectile(155, 25, 0, 0, null, null)));
        assertFalse(turrets.contains(t));
        assertFalse(m.hitsTarget(new Projectile(155, 25, 0, 0, null, null)));
    }

    public void respawn() {
        PlatformWalker p = walker(100, 35);
        TileMap m = map(CORRIDOR, p, new int[0][], new int[0][]);
        // This enemy is never given the map, yet respawn still resets it.
        MovingEnemy e = new MovingEnemy(60, 35, 20, p, 40, (byte) 1);
        enemies.addElement(e);
        // The enemy is moved to 140 and reversed, and the walker is moved and killed; respawn puts
        // both back in their starting states: the enemy at 60 with speed 20, the walker alive at
        // 100, 35 with 5 health.
        e.setX(140);
        e.setSpeed(-20);
        p.setX(180);
        p.takeDamage((byte) 10);
        m.respawn();
        assertEquals(60, e.getX());
        assertEquals(20, e.getSpeed());
        assertFalse(p.squashed);
        assertEquals(5, p.getHealth());
        assertEquals(100, p.getX());
        assertEquals(35, p.getY());
    }

    public void walkerStates() {
        PlatformWalker p = walker(100, 35);
        map(CORRIDOR, p, new int[0][], new int[0][]);
        // Five health less 2 leaves 3; damage is ignored while stunned; 3 more kills.
        p.takeDamage((byte) 2);
        assertEquals(3, p.getHealth());
        p.stunned = true;
        p.takeDamage((byte) 1);
        assertEquals("no damage while stunned", 3, p.getHealth());
        p.stunned = false;
        p.takeDamage((byte) 3);
        assertTrue(p.squashed);
        assertEquals(0, p.getHealth());
        // The dead sprite is 12 pixels lower, so y, the top, drops by 12 to keep the bottom on the
        // floor.
        assertSame(Images.deadImage, p.getSprite());
        assertEquals("the bottom edge stays", 35 - 12, p.getY());

        p = walker(60, 35);
        map(CORRIDOR, p, new int[0][], new int[0][]);
        // Crouching from 20 to 14 high moves the top from 35 to 29; the first UP stands, and the
        // second, with a floor below, jumps.
        p.moveDown();
        assertEquals(1, p.state);
        assertEquals(29, p.getY());
        assertSame(Images.sit[1], p.getSprite());
        p.moveUp(0);
        assertEquals("room to stand up", 0, p.state);
        assertEquals(35, p.getY());
        p.moveUp(0);
        assertFalse("a floor below and UP: the jump starts", p.grounded);

        // x 165 is under the ceiling tiles in columns 8 to 10 (x 160 to 219), whose row spans y 30
        // to 45: crouched, the top at 29 fits, but standing at 35 would not.
        p = walker(165, 35);
        map(CORRIDOR, p, new int[0][], new int[0][]);
        p.moveDown();
        p.moveUp(0);
        assertEquals("under the low ceiling it stays crouched", 1, p.state);
        // State 2 is set by hand; DOWN from it lets go, returning to state 0 with stepped set.
        p.state = 2;
        p.moveDown();
        assertEquals("let go of a ledge", 0, p.state);
        assertTrue(p.stepped);

        // x 101 is in column 5 (x 100 to 119), the ladder, so UP enters state 4.
        p = walker(101, 35);
        map(CORRIDOR, p, new int[0][], new int[0][]);
        p.moveUp(0);
        assertEquals("on the ladder", 4, p.state);
    }

    public void enemyHitAndPatrol() {
        // The walker is placed far off the corridor so the enemy has nothing to react to.
        PlatformWalker far = walker(300, 500);
        TileMap m = map(CORRIDOR, far, new int[0][], new int[0][]);
        MovingEnemy e = new MovingEnemy(60, 35, 20, far, 40, (byte) 0);
        e.setMap(m);
        // The second argument picks the knock-back side: 0 pushes 3 px right and 1 pushes 3 px
        // left; the second hit destroys.
        e.hit((byte) 1, (byte) 0);
        assertEquals("knocked back right", 63, e.getX());
        assertFalse(e.isDestroyed());
        e.hit((byte) 1, (byte) 1);
        assertEquals(60, e.getX());
        assertTrue(e.isDestroyed());
        // At x 21 the wall in column 0 ends at x 20, so a knock-back to the left is dropped.
        e = new MovingEnemy(21, 35, 20, far, 40, (byte) 0);
        e.setMap(m);
        e.hit((byte) 1, (byte) 1);
        assertEquals("no knock-back into the wall", 21, e.getX());

        // From x 60 at speed 20 the enemy reaches 80 after 10 updates and reverses on the 11th; it
        // reverses again 21 updates later.
        e = new MovingEnemy(60, 35, 20, far, 40, (byte) 1);
        e.setMap(m);
        for (int i = 0; i < 10; i++) {
            e.update();
        }
        assertEquals(80, e.getX());
        assertEquals(20, e.getSpeed());
        e.update();
        assertEquals("turns after its patrol distance", -20, e.getSpeed());
        for (int i = 0; i < 21; i++) {
            e.update();
        }
        assertEquals("and back", 20, e.getSpeed());
    }

    public void turretTurnAndCoolDown() throws Exception {
        PlatformWalker p = walker(500, 500);
        TileMap m = map(CORRIDOR, p, new int[0][], new int[0][]);
        // With a turnLimit of 3 and no target in reach, the turret faces left for two updates,
        // turns right on the third, and turns back left three updates later.
        Turret t = new Turret(150, 30, 176, p, (byte) 3);
        t.setMap(m);
        t.update();
        t.update();
        assertSame(Images.gunLeft, t.getImage());
        t.update();
        assertSame("turns after turnLimit updates with no target", Images.gunRight, t.getImage());
        for (int i = 0; i < 3; i++) {
            t.update();
        }
        assertSame(Images.gunLeft, t.getImage());

        // With the walker at 100, 35 in reach, one shot is queued within 15 updates and a second
        // on the 16th, so the first came on the first update and shots are 15 updates apart.
        p.setX(100);
        p.setY(35);
        // The turret adds its shots to the map's enemyShots vector through the map given by
        // setMap; the vector is read here through Play.get.
        Vector shots = (Vector) Play.get(m, "enemyShots");
        for (int i = 0; i < 15; i++) {
            t.update();
        }
        assertEquals(1, shots.size());
        t.update();
        assertEquals("the next shot 15 updates after the last", 2, shots.size());
    }
}
