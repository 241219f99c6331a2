package gameapi;

import javax.microedition.lcdui.Image;

/**
 *
 * Representation of a shot on the screen.
 * A generalised representation of an in-game projectile.
 */

public class Projectile {
    private int x, y; //the current x and y position on screen
    private int startX, startY;
    private int direction;
    private int type;
    private Image image, altImage;//the sprite's current and alternative image

    /**
     * construct a Projectile
    **/
    public Projectile(int x, int y, int direction, int type, Image image1, Image image2) {
        this.x = x;
        this.y = y;
        // The start position is captured only here. The setters move x and y but never startX or
        // startY.
        startX = x;
        startY = y;
        // direction has no setter, so it stays fixed for the sprite's lifetime.
        this.direction = direction;
        // image1 becomes the current image and image2 the alternative, so swapping the two
        // arguments swaps the sprites.
        image = image1;
        this.type = type;
        altImage = image2;
    }

    public int getX() {
        return x;
    }

    /**
     * There is no bounds check: any int is stored, including off-screen or negative positions.
     */
    public void setX(int newX) {
        x = newX;
    }

    public int getY() {
        return y;
    }

    public void setY(int newY) {
        y = newY;
    }

    public int getDirection() {
        return direction;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Together with getX() this gives the distance moved, e.g. a start of 40 and an x of 90 give
     * 50.
     */
    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }
}
