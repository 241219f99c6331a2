package gameapi;

import javax.microedition.lcdui.Image;

public class Turret {
    private int x, y, width; // turret location
    private Image currentImage, imageLeft, imageRight;  //the turrets current image
    private PlatformWalker player; // the player as target
    private TileMap map;  // the tile map that takes the shots
    private boolean facingLeft = true; // initial state of the direction
    /**
     * counter is reset only when the turret turns, so updates without a target add up across
     * separate sightings. A turnLimit of 1 or less turns on every such update.
     */
    private byte turnLimit, counter = 0; // updates before turning, the turn counter
    private byte health = 2; // 2 hit will kill a turret
    private int frame = -1;
    private boolean attacking = false;

    public Turret(int x, int y, int width, PlatformWalker player, byte turnLimit) {
        this.x = x;
        this.y = y;
        this.width = width;
        // The Images fields stay null until an Images instance has been constructed. In that case
        // update fails on currentImage.
        try {
            imageLeft = Images.gunLeft;
            imageRight = Images.gunRight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentImage = imageLeft;
        this.player = player;
        this.turnLimit = turnLimit;
    }

    public void setMap(TileMap map) {
        this.map = map;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Image getImage() {
        return currentImage;
    }

    /**
     * Clamps at zero so that isDestroyed's equality test holds even when a hit exceeds the
     * remaining health. For example, health 1 with amount 2 gives 0.
     */
    public void hit(byte amount) {
        if (amount >= health)
            health = 0;
        else
            health -= amount;
    }

    public boolean isDestroyed() {
        return health == 0;
    }

    public void update() {
        // update turret position, and check the horizontal position
        // between the player and turret
        if (facingLeft) { // the mode is left
            // Horizontal window: dx must be below 0 and above -width/2 plus the image width. With
            // width 100 and image width 20, that means -30 < dx < 0. Vertically, the player must
            // overlap the band from y - imageHeight + 3 up to y.
            if (player.getX() - x > -width / 2 + currentImage.getWidth()  // the right edge of player is greater than the
                                                  // center of the turret
                    && player.getX() - x < 0 && // the turret should face to the player side
                    ((y >= player.getY() - player.getSprite().getHeight() &&             // player's foot is lower than turret
                            player.getY() >= (y - currentImage.getHeight() + 3)) || // turret should partly shown, then shoot
                            (y - currentImage.getHeight() + 3) <= player.getY() && y >= player.getY())) { // turret's foot isn't higher than
                            // player's foot and turrent's head is higher than player's foot, then shoot
                if (!attacking) {
                  // The shot spawns 7 pixels above y. The direction code here is 0, and 4 in the
                  // other branch.
                  map.addEnemyShot(x, y - 7, (byte) 0);
                  attacking = true;
                } else if (attacking) {
                  // The cooldown frame runs from -1 to 13, so the next shot comes 15 updates after
                  // the last one. The cooldown only advances while the player stays in the window.
                  frame++;
                  if (frame > 12) {
                      frame = -1;
                      attacking = false;
                  }
                }
            } else {  // change the direction if the player isn't there
                counter++;
                if (counter >= turnLimit) {
                    facingLeft = !facingLeft;
                    counter = 0;
                    // Turning does not clear attacking, so an unfinished cooldown carries over to
                    // the new facing.
                    currentImage = imageRight;
                }
            }
        } else {  // the mode is right, later condition
            // the same as above
            if (player.getX() - x < width / 2 && player.getX() - x > 0 &&
            		((y >= player.getY() - player.getSprite().getHeight() &&
            		 player.getY() >= (y - currentImage.getHeight() + 3))  ||
                         ( (y - currentImage.getHeight() + 3) <= player.getY() && y >= player.getY()))
                    ) {
                if (!attacking) {
                  map.addEnemyShot(x, y - 7, (byte) 4);
                  attacking = true;
                } else if (attacking) {
                  frame++;
                  if (frame > 12) {
                      frame = -1;
                      attacking = false;
                  }
                }
            } else {
                counter++;
                if (counter >= turnLimit) {
                    facingLeft = !facingLeft;
                    counter = 0;
                    currentImage = imageLeft;
                }
            }
        }
    }
}
