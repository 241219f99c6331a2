/*
 * Loads every sprite frame from the application's resources into public static fields, which other
 * classes read directly; for example, Turret takes gunLeft and gunRight. The arrays are allocated
 * when the class initializes but stay empty until the constructor runs, so the constructor must
 * run before any sprite is drawn. The index order is not the same across arrays: enemySit puts
 * right at 0, while stand, hang and sit put left at 0. All loads share one try block, so the first
 * image that fails to load ends loading. That image and every one after it stay null.
 */
package gameapi;

import javax.microedition.lcdui.Image;

/**
 * The images for the sprites.
 *
 */
public class Images {

    // the enemy face left
    public static Image[] enemyMoveLeft = new Image[2];

    // enemy face right
    public static Image[] enemyMoveRight = new Image[2];

    // the second enemy face left
    public static Image[] enemy1MoveLeft = new Image[2];

    // the second enemy face right
    public static Image[] enemy1MoveRight = new Image[2];

    // enemy siting
    public static Image[] enemySit = new Image[2];

    // player face left
    public static Image[] humLeft = new Image[3];

    // player face right
    public static Image[] humRight = new Image[3];

    // the player standing still
    public static Image[] stand = new Image[2];

    // the player hang down the edge
    public static Image[] hang = new Image[2];

    // the player sitting
    public static Image[] sit = new Image[2];

    // striking with sword
    public static Image[] strikeLeft = new Image[3];

    // striking action
    public static Image[] strikeRight = new Image[3];

    // the player is climbing
    public static Image[] climbingRight = new Image[2];

    // the player is climbing
    public static Image[] climbingLeft = new Image[2];

    // the stairs
    public static Image[] stairs = new Image[2];

    /**
     * These are single images from the clim1 files, separate from the two-frame climbing arrays.
     */
    public static Image climbLeft;
    public static Image climbRight;

    // dead
    public static Image deadImage;

    /**
     * Turret uses these as its left- and right-facing images.
     */
    public static Image gunLeft;
    public static Image gunRight;

    /**
     * Loads all images.
     */
    public Images() {
        // The loads run in this order. Any load after a failure is skipped, leaving that field
        // null.
        try {
            // Index 0 is right-facing and index 1 is left-facing, the reverse of the player
            // arrays.
            enemySit[0] = Image.createImage("/gameapi/enem_sit_r.png");
            enemySit[1] = Image.createImage("/gameapi/enem_sit_l.png");
            // the first enemy
            enemyMoveRight[1] = Image.createImage("/gameapi/enem_move1_r.png");
            // The index matches the number in the file name: move0 goes to slot 0 and move1 to
            // slot 1.
            enemyMoveRight[0] = Image.createImage("/gameapi/enem_move0_r.png");
            enemyMoveLeft[1] = Image.createImage("/gameapi/enem_move1_l.png");
            enemyMoveLeft[0] = Image.createImage("/gameapi/enem_move0_l.png");

            // the second enemy
            enemy1MoveRight[1] = Image.createImage("/gameapi/enem1_move1_r.png");
            enemy1MoveRight[0] = Image.createImage("/gameapi/enem1_move0_r.png");
            enemy1MoveLeft[1] = Image.createImage("/gameapi/enem1_move1_l.png");
            enemy1MoveLeft[0] = Image.createImage("/gameapi/enem1_move0_l.png");

            // the turret
            gunLeft  = Image.createImage("/gameapi/gunL.png");
            gunRight = Image.createImage("/gameapi/gunR.png");

            // the player.
            humLeft[0] = Image.createImage("/gameapi/hum1_l.png");
            // The player walk frames hum1 to hum3 go to slots 0 to 2 on each side.
            humLeft[1] = Image.createImage("/gameapi/hum2_l.png");
            humLeft[2] = Image.createImage("/gameapi/hum3_l.png");
            humRight[0] = Image.createImage("/gameapi/hum1_r.png");
            humRight[1] = Image.createImage("/gameapi/hum2_r.png");
            humRight[2] = Image.createImage("/gameapi/hum3_r.png");
            // Index 0 is left-facing and index 1 is right-facing, the same for stand, hang and
            // sit.
            stand[0] = Image.createImage("/gameapi/stop_l.png");
            stand[1] = Image.createImage("/gameapi/stop_r.png");
            hang[0] = Image.createImage("/gameapi/hang_l.png");
            hang[1] = Image.createImage("/gameapi/hang_r.png");
            sit[0] = Image.createImage("/gameapi/sit_l.png");
            sit[1] = Image.createImage("/gameapi/sit_r.png");
            strikeLeft[0] = Image.createImage("/gameapi/strike1_l.png");
            strikeLeft[1] = Image.createImage("/gameapi/strike2_l.png");
            strikeLeft[2] = Image.createImage("/gameapi/strike3_l.png");
            strikeRight[0] = Image.createImage("/gameapi/strike1_r.png");
            strikeRight[1] = Image.createImage("/gameapi/strike2_r.png");
            strikeRight[2] = Image.createImage("/gameapi/strike3_r.png");
            // These arrays hold files climbing2 and climbing3; clim1 is loaded separately below.
            climbingLeft[0] = Image.createImage("/gameapi/climbing2_l.png");
            climbingLeft[1] = Image.createImage("/gameapi/climbing3_l.png");
            climbingRight[0] = Image.createImage("/gameapi/climbing2_r.png");
            climbingRight[1] = Image.createImage("/gameapi/climbing3_r.png");
            climbLeft = Image.createImage("/gameapi/clim1_l.png");
            climbRight = Image.createImage("/gameapi/clim1_r.png");
            stairs[0] = Image.createImage("/gameapi/stair_0.png");
            stairs[1] = Image.createImage("/gameapi/stair_1.png");
            // deadImage is loaded last, so an earlier failure leaves it null.
            deadImage = Image.createImage("/gameapi/dead.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
