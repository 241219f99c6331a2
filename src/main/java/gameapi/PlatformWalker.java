/*
 * Moves one character over a tile map, one tick per move call, swapping the sprite to match. Each
 * call advances at most one step of whichever multi-call sequence is active (ledge, jump-to-hang,
 * the up and down sequences, climb, strike); otherwise it applies the 4-pixel drop, walking, the
 * jump arc or a ladder step. moveUp and moveDown read the mode and nearby tiles and set flags, the
 * state byte or fallingSpeed, and later move calls play these out. takeDamage, strike and reset
 * change the same fields from outside. Many steps snap positions to multiples of 20 for x and 15
 * for y.
 */
package gameapi;

import javax.microedition.lcdui.Image;

/**
 * All geometry is integer pixel math, and the snapping relies on int division truncating, which
 * rounds down for non-negative coordinates.
 */
public class PlatformWalker {
    /**
     * The current frame; its width and height form the collision box for every isPassable and
     * tileAt probe, so each sprite swap also moves where the next probes land.
     */
    private Image sprite;
    /**
     * Set through setLevel; move, moveUp, moveDown and strike dereference it without a null check,
     * so it must be set before any of them runs.
     */
    private TileMap level;
    private boolean mirrored;
    /**
     * posX is the left edge of the box; y is one vertical edge and y minus the sprite height the
     * other, and most sprite swaps shift y by the height difference so that second edge stays put.
     * animIndex picks the walking frame and wraps to 0 when it reaches the array length.
     */
    private int posX, y, animIndex = 0, speed = 0, prevY = 0, jumpHeight = -1;
    /**
     * Set by the 4-pixel drop in move and by moveDown's drop from a hang; cleared at the start of
     * each normal-branch move call that gets past the strike test.
     */
    public boolean stepped = false;
    private int maxSpeed = 4;
    /**
     * moveUp clears it to start a jump; the arc sets it again on landing or on a ledge grab, and
     * while it is false move steers by prevDir.
     */
    public boolean grounded = true;
    /**
     * Movement mode read by move, moveDown and moveUp. moveDown never switches to mode 1 from
     * modes 3, 4 or 5, and move sends modes 3, 4 and 5 to the ladder branch.
     */
    public byte state = 0;
    /**
     * Pixels per call for walking with controlType 0 and for crawling in mode 1.
     */
    private  int horizontalSpeed = 2;
    /**
     * Pixels per call in mode 0 when controlType is above 0.
     */
    private  int runningSpeed = 4;
    /**
     * Set by moveUp in hang mode 2 and cleared when move finishes the three-call climb; while true
     * it blocks the drop step, face-only turns and the jump arc.
     */
    private boolean busy = false;
    /**
     * Step index into the jump arc table in move; it counts up to 10 and stays there, and landing
     * or a ledge grab sets it back to 0.
     */
    private byte jumpFrame = 0;
    /**
     * Step of the climb from a hang: 0 and 1 show climbing frames, and any other value finishes
     * the climb and sets it back to 0.
     */
    private byte climbFrame = 0;
    private byte idleFrame = 0;
    /**
     * Direction saved by moveUp when a jump starts; move puts it in place of any other input while
     * not grounded.
     */
    private byte prevDir = 1;
    /**
     * 0 moves posX down and shows the Left sprites, 1 moves posX up and shows the Right sprites;
     * it also indexes the stand, sit and hang arrays.
     */
    private byte dir = 1;
    /**
     * Gate for the ledge grab in the jump arc: the grab clears it, while landing, crouching and
     * finishing a climb set it again, so a single airborne stretch grabs at most once.
     */
    private boolean jumpOn = true;
    /**
     * Side of the ledge while hanging; in mode 2 move uses it in place of the input direction.
     */
    private byte hangDir;
    private boolean collision = false;
    /**
     * Step size for ladder modes 4 and 5; moveUp sets it to 2 before a mode 4 step.
     */
    private int fallingSpeed = 2;
    /**
     * up and down each start a three-call sequence in move that changes y and the sprite and then
     * ends; stairFrame counts the step for whichever is running.
     */
    private boolean up = false;
    private int stairFrame = 0;
    private boolean down = false;
    /**
     * Flipped between 0 and 1 by switchWeapon; inside this class only getWeapon reads it.
     */
    private byte weapon = 0;
    /**
     * Set by strike; move either plays it over four calls or clears it at once when the character
     * is not grounded, busy or out of mode 0.
     */
    public boolean striking = false;
    /**
     * Counts move calls in the strike animation. Values 0 to 2 pick frames 2, 1 and 0, and a
     * reset comes on the fourth call.
     */
    private byte strikeRepeats;
    /**
     * Reference to Images.deadImage taken at construction; takeDamage swaps it in on a fatal hit.
     */
    private Image deadSprite;
    /**
     * While true, move does nothing but take 1 off y per call as long as the box has room; reset
     * clears it.
     */
    public boolean squashed = false;
    /**
     * Starts at 5; takeDamage lowers it and reset restores it.
     */
    private byte health = 5;
    /**
     * takeDamage ignores hits while this is true; move clears it once stunTimer runs out.
     */
    public boolean stunned = false;
    /**
     * Calls left before a stun ends; set back to 50 when a stun ends and by reset.
     */
    private int stunTimer = 50;
    /**
     * Set by moveDown from crouch mode 1; move then runs a three-call move into a hang, counted by
     * jumpingFrame.
     */
    private boolean jumping = false;
    private byte jumpingFrame = 0;
    /**
     * Starts a three-call ledge sequence in move when the jump arc meets an edge; roofCount is its
     * step and roofStep the y shift per step.
     */
    private boolean roof = false;
    private byte roofCount = 0;
    private int roofStep = 0;
    /**
     * Alternates 0 and 1 to pick the Images.stairs frame on the ladder.
     */
    private byte ladderFrame = 0;
    /**
     * Starts at 5 and is raised by increaseHits with no upper bound.
     */
    public int hits = 5;

    /**
     * Starts grounded in mode 0, facing dir 1, with 5 health; setLevel has to follow before any
     * movement call.
     */
    public PlatformWalker(Image sprite, int x, int y, boolean mirrored) {
        this.sprite = sprite;
        this.posX = x;
        this.y = y;
        this.mirrored = mirrored;
        try {
            deadSprite = Images.deadImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collision code in this class calls this for the box size, so probes always use the latest
     * sprite swap.
     */
    public Image getSprite() { return sprite; }
    public void setLevel(TileMap level) { this.level = level; }
    /**
     * These setters move the box with no collision check and no snapping.
     */
    public void setX(int x) { this.posX = x; }
    public void setY(int y) { this.y = y; }
    public int getX() { return posX; }
    public int getY() { return y; }

    /**
     * One tick. The else-if chain runs in this order: squashed, roof, jumping, up, down, then the
     * normal or ladder branch, so at most one of them runs per call. dirCode 0 and 1 move left and
     * right, and 2 and 3 only turn to face dir 0 or 1 when grounded; controlType 0 walks and above
     * 0 runs. It is synchronized with moveDown but not with moveUp.
     */
    public synchronized void move(byte dirCode, byte controlType) {
        // The stun countdown runs on every call, even while squashed, so a stun lasts 50 move
        // calls.
        if (stunned) {
            stunTimer--;
            if (stunTimer <= 0) {
                stunned = false;
                stunTimer = 50;
            }
        }
        // Probes both corners one pixel past the y minus height edge; each call takes 1 off y
        // until either corner is blocked or a type 3 tile.
        if (squashed) {
            if (level.isPassable(posX, (y - getSprite().getHeight()) - 1) && level.isPassable((posX + getSprite().getWidth()), (y - getSprite().getHeight()) - 1) && level.tileAt(posX, (y - getSprite().getHeight()) - 1) != 3 && level.tileAt((posX + getSprite().getWidth()), (y - getSprite().getHeight()) - 1) != 3) {
                this.setY(this.getY() - 1);
            }
        }
        else {
            // Each call runs one of three steps; until roofCount cycles back to 0, the else-if
            // chain keeps the jump, stair, walk and drop code from running.
            if (roof) {
                if (roofCount == 0) {
                    roofCount++;
                    if (dir == 0) {
                        // The width terms cancel, so x becomes ((posX - 19) / 20 * 20) + 21; posX
                        // 45 gives 20 + 21 = 41.
                        this.setX(((((posX - 19) / 20 * 20) + (20 - this.getSprite().getWidth())) + 1) + sprite.getWidth());
                        sprite = Images.climbLeft;
                        // roofStep is a third of the distance from y to the row line ((y + 12) /
                        // 15 * 15) + 5; y 52 gives 65 - 52 = 13, so roofStep is 4 and y becomes
                        // 56.
                        roofStep = (y + 12) / 15 * 15 + 5 - y;
                        roofStep /= 3;
                        this.setY(y + roofStep);
                    }
                    else if (dir == 1) {
                        // Puts the box 1 pixel short of a column boundary; posX 30 with a 10-wide
                        // sprite gives 40 - 1 - 10 = 29.
                        this.setX((((posX + 15) / 20 * 20)) - 1 - sprite.getWidth());
                        sprite = Images.climbRight;
                        roofStep = (y + 12) / 15 * 15 + 5 - y;
                        roofStep /= 3;
                        this.setY(y + roofStep);
                    }
                }
                else if (roofCount == 1) {
                    // The second step repeats the y shift and slides 7 pixels toward the facing
                    // side.
                    roofCount++;
                    if (dir == 0) {
                        this.setX(posX - 7);
                        this.setY(y + roofStep);
                    }
                    else if (dir == 1) {
                        this.setX(posX + 7);
                        this.setY(y + roofStep);
                    }
                }
                else if (roofCount == 2) {
                    // The last step snaps x again and rounds y to ((y + 3) / 15 * 15) + 5;
                    // continuing the example, y 60 goes to 65, then 66, then 69 / 15 * 15 + 5 =
                    // 65.
                    if (dir == 0) {
                        this.setX(posX / 20 * 20 + (20 - this.getSprite().getWidth()) + 1);
                        this.setY(y + roofStep + 1);
                        this.setY(y + 1);
                        this.setY(((y + 3) / 15 * 15) + 5);
                    }
                    else if (dir == 1) {
                        // The +7 lands first, so the snap uses the shifted posX: 33 becomes 40,
                        // and 40 / 20 * 20 - 1 gives 39.
                        this.setX(posX + 7);
                        this.setX((posX / 20 * 20) - 1);
                        this.setY(y + roofStep);
                        this.setY(y + 1);
                        this.setY(((y + 3) / 15 * 15) + 5);
                    }
                    roof = false;
                    roofCount = 0;
                }
            }
                else if (jumping) {
                    // Three calls: y drops by 7 and then 5 while x shifts by 6 and then 5 (up for
                    // dir 0, down for dir 1); the third adds 2, rounds y down to a multiple of 15
                    // and enters hang mode 2. y 80 goes 73, 68, then 70 and 60.
                    if (jumpingFrame == 0) {
                        jumpingFrame++;
                        if (dir == 0) {
                            this.setY(y - 7);
                            this.setX(posX + 6);
                            sprite = Images.climbingLeft[1];
                        }
                        else if (dir == 1) {
                            this.setY(y - 7);
                            this.setX(posX - 6);
                            sprite = Images.climbingRight[1];
                        }
                    }
                    else if (jumpingFrame == 1) {
                        jumpingFrame++;
                        if (dir == 0) {
                            this.setY(y - 5);
                            this.setX(posX + 5);
                            sprite = Images.climbingLeft[0];
                        }
                        else if (dir == 1) {
                            this.setY(y - 5);
                            this.setX(posX - 5);
                            sprite = Images.climbingRight[0];
                        }
                    }
                    else if (jumpingFrame == 2) {
                        if (dir == 0) {
                            this.setY(y + 2);
                            this.setY(y / 15 * 15);
                            sprite = Images.hang[dir];
                            // Snaps to a column start; posX 36 gives 41 / 20 * 20 = 40.
                            this.setX((posX + 5) / 20 * 20);
                            state = 2;
                            // Keeping dir as hangDir means later inputs in mode 2 are read as this
                            // side, so moveUp's climb goes toward it.
                            hangDir = dir;
                            jumping = false;
                            jumpingFrame = 0;
                        }
                        else if (dir == 1) {
                            this.setY(y + 2);
                            this.setY(y / 15 * 15);
                            sprite = Images.hang[dir];
                            // Places the box against the high side of its column with a 1-pixel
                            // gap, using the hang sprite's width; posX 48 and width 10 give 40 +
                            // 10 - 1 = 49.
                            this.setX((posX / 20 * 20) + (20 - sprite.getWidth()) - 1);
                            state = 2;
                            hangDir = dir;
                            jumping = false;
                            jumpingFrame = 0;
                        }
                    }
                }
                else if (up) {
                    // Three calls take 3, 7 and 4 off y, 14 in all, then leave the character in
                    // ladder mode 3. Each step loads its image from resources; if loading fails,
                    // the trace is printed and the previous sprite stays.
                    if (stairFrame == 0) {
                        try {
                            sprite = Image.createImage("/gameapi/tofromstair2.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With up still true and state 0, moveDown matches none of its branches
                        // until this sequence ends; (20 - width) / 2 centers the box in its
                        // column, so posX 47 with width 10 gives 40 + 5 = 45.
                        state = 0;
                        this.setX((posX / 20 * 20) + ((20 - sprite.getWidth())) / 2);
                        y -= 3;
                        stairFrame++;
                    }
                    else if (stairFrame == 1) {
                        try {
                            sprite = Image.createImage("/gameapi/tofromstair1.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        y -= 7;
                        stairFrame++;
                    }
                    else if (stairFrame == 2) {
                        y -= 4;
                        stairFrame = 0;
                        up = false;
                        state = 3;
                        try {
                            sprite = Image.createImage("/gameapi/stair_0.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (down) {
                    // Three calls add 5 and then 8 to y, then round y to ((y / 15 * 15) + 5) + 15
                    // and stand in mode 0; y 65 goes 70, 78, then 75 + 5 + 15 = 95.
                    if (stairFrame == 0) {
                        state = 0;
                        // Centers with the outgoing sprite's width, since the new image is loaded
                        // only after this.
                        this.setX((posX / 20 * 20) + ((20 - sprite.getWidth())) / 2);
                        y += 5;
                        stairFrame++;
                        try {
                            sprite = Image.createImage("/gameapi/tofromstair2.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (stairFrame == 1) {
                        y += 8;
                        stairFrame++;
                        try {
                            sprite = Image.createImage("/gameapi/tofromstair1.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (stairFrame == 2) {
                        // Indexed by dir, so the final frame faces the same way as before the
                        // sequence.
                        sprite = Images.stand[dir];
                        y = ((y / 15 * 15) + 5) + 15;
                        stairFrame = 0;
                        down = false;
                        state = 0;
                    }
                }
                else {
                    // Modes 3, 4 and 5 take the ladder branch below; every other mode, including
                    // crouch mode 1 and hang mode 2, takes the normal branch.
                    if (state != 4 && state != 3 && state != 5) {
                        // The strike animation plays only when standing on the ground in mode 0
                        // and not hanging or climbing.
                        if (striking && state == 0 && !busy && grounded) { //striking
                            if (dir == 0) {
                                // Shifts left by the width difference, so the right edge stays put
                                // when the wider strike frame is shown.
                                posX -= Images.strikeLeft[0].getWidth() - sprite.getWidth();
                                if (strikeRepeats < 3) {
                                    sprite = Images.strikeLeft[2-strikeRepeats];
                                }
                                strikeRepeats++;
                                // On the third call the inner else adds a second increment, taking
                                // the count from 3 to 4, so the fourth call reaches 5, passes the
                                // > 3 test and ends the strike.
                                if (strikeRepeats > 2) {
                                    if (strikeRepeats > 3) {
                                        strikeRepeats = 0;
                                        striking = false;
                                        // Called once per strike sequence, on its last call.
                                        level.removeAdjacentEnemies();
                                        // Undoes the width change so the stand frame's right edge
                                        // lines up with the last strike frame's.
                                        posX -= Images.stand[0].getWidth() - sprite.getWidth();
                                        sprite = Images.stand[0];
                                    }
                                    else {
                                        strikeRepeats++;
                                    }
                                }
                            }
                            else if (dir == 1) {
                                // Same counting as the dir 0 branch, but posX is left alone, so
                                // the left edge stays put as the frame width changes.
                                if (strikeRepeats < 3) {
                                    sprite = Images.strikeRight[2-strikeRepeats];
                                }
                                strikeRepeats++;
                                if (strikeRepeats > 2) {
                                    if (strikeRepeats > 3) {
                                        strikeRepeats = 0;
                                        striking = false;
                                        level.removeAdjacentEnemies();
                                        sprite = Images.stand[1];
                                    }
                                    else {
                                        strikeRepeats++;
                                    }
                                }
                            }
                        }
                        else {
                            // A pending strike that can't play now is dropped here rather than
                            // kept, so a strike asked for while airborne, busy or crouching never
                            // plays later.
                            striking = false;
                            // i and j are the jump step's x and y deltas; they stay 0 unless the
                            // arc table below sets them.
                            int i = 0, j = 0;
                            // While not grounded, the saved jump direction replaces any input,
                            // including the face-only codes 2 and 3, so the arc can't be steered.
                            if (!grounded && dirCode != prevDir) {
                                dirCode = prevDir;
                            }
                            stepped = false; // reset stepped
                            // If both corners 4 pixels past the y minus height edge are open and
                            // not type 3, y drops by 4, stepped is set and the call ends, so input
                            // is ignored on that tick.
                            if (grounded && !busy && state != 2) {
                                if (level.isPassable(posX, (y-getSprite().getHeight())-4) && level.isPassable((posX+getSprite().getWidth()), (y-getSprite().getHeight())-4) && level.tileAt(posX, (y-getSprite().getHeight())-4) != 3 && level.tileAt((posX+getSprite().getWidth()), (y-getSprite().getHeight())-4) != 3) {
                                    this.setY(this.getY() - 4);
                                    stepped = true;
                                    return;
                                }
                                else {
                                    // Otherwise snaps y so the y minus height edge sits on a
                                    // multiple of 15: y 70 with height 22 gives (48 / 15 * 15) +
                                    // 22 = 67.
                                    this.setY(((this.getY() - getSprite().getHeight()) / 15 * 15) + getSprite().getHeight());
                                }
                            }
                            // On the ground, codes 2 and 3 only turn, 2 to dir 0 and 3 to dir 1,
                            // and the call ends with no movement.
                            if (dirCode > 1 && grounded && !busy && state != 2) {
                                if (state == 1) {
                                    sprite = Images.sit[dirCode-2];
                                    dir = (byte) (dirCode - 2);
                                }
                                else {
                                    // Moving to the stand frame shifts y by the height difference
                                    // so the y minus height edge stays put.
                                    y -= sprite.getHeight() - Images.stand[0].getHeight();
                                    sprite = Images.stand[dirCode-2];
                                    dir = (byte) (dirCode - 2);
                                }
                                return;
                            }
                            // Reached only when airborne, busy or hanging; codes 2 and 3 then act
                            // as 0 and 1.
                            if (dirCode > 1) {
                                dirCode -= 2;
                            }
                            dir = dirCode;
                            // In hang mode 2 the ledge side replaces the input, so the busy test
                            // below always matches hangDir and left or right input can't leave the
                            // hang.
                            if (state == 2) {
                                dirCode = hangDir;
                            }
                            if (dirCode == 0) {
                                if (!grounded && !busy) {
                                    // horizontal and vertical step for each frame of the jump arc
                                    if (jumpFrame == 0) {
                                        i = 3;
                                        j = 4;
                                    } else if (jumpFrame == 1) {
                                        i = 4;
                                        j = 3;
                                    } else if (jumpFrame == 2) {
                                        i = 5;
                                        j = 2;
                                    } else if (jumpFrame == 3) {
                                        i = 5;
                                        j = 0;
                                    } else if (jumpFrame == 4) {
                                        i = 4;
                                        j = 0;
                                    } else if (jumpFrame == 5) {
                                        i = 3;
                                        j = -1;
                                    } else if (jumpFrame == 6) {
                                        i = 4;
                                        j = -2;
                                    } else if (jumpFrame == 7) {
                                        i = 3;
                                        j = -2;
                                    } else if (jumpFrame == 8) {
                                        i = 2;
                                        j = -3;
                                    } else if (jumpFrame > 9) {
                                        // jumpFrame 9 matches no branch, so that call leaves i and
                                        // j at 0; from 10 on, every call uses these values.
                                        i = 1;
                                        j = -4;
                                    }
                                    // Over frames 0 to 9, x moves 33 in all and y gains a net 1;
                                    // after that each call moves 1 sideways and takes 4 off y.
                                    if (jumpFrame < 10) {
                                        jumpFrame++;
                                    }
                                    // Steps by -i and +j only when the leading edge 2 pixels past
                                    // the step is open at y + j, y + j - height and mid-height,
                                    // the trailing top corner is open, and the corners at y + j -
                                    // height either avoid type 3 tiles or have a type 3 tile 4
                                    // pixels further in as well.
                                    if (level.isPassable(posX - i - 2, y + j - getSprite().getHeight()) && level.isPassable(posX - i - 2, y + j) && level.isPassable(posX - i, y - getSprite().getHeight() / 2 + j) && level.isPassable(posX - i - 2 + sprite.getWidth(), y - getSprite().getHeight() + j) && (level.tileAt(posX, y + j - getSprite().getHeight()) != 3 && level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) != 3 || (level.tileAt(posX, y + j - getSprite().getHeight()) == 3 || level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) == 3) && (level.tileAt(posX, y + j - getSprite().getHeight()+4) == 3 || level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()+4) == 3))) {
                                        this.setX(posX - i);
                                        this.setY(y + j);
                                    } else if (level.isPassable(posX - i - 4, y + j - 5) && (!level.isPassable(posX - 2-2, y - getSprite().getHeight() / 2) || !level.isPassable(posX - 2-2, y - getSprite().getHeight()))) {
                                        // This edge case lands the jump: a point 4 pixels past the
                                        // step is open while the wall 4 pixels to the left is
                                        // solid at mid-height or at y minus height. It starts the
                                        // roof sequence only when the snapped target spot is open.
                                        if (level.isPassable(((this.posX - 19) / 20 * 20) + ((20 - this.getSprite().getWidth())) + 1, ((this.y + 10) / 15 * 15) + 5 - this.getSprite().getHeight()))
                                            roof = true;
                                        grounded = true;
                                        jumpFrame = 0;
                                        jumpOn = true;
                                    }
                                    else {
                                        // Against a wall: snaps posX to its column start plus 1,
                                        // so posX 43 gives 41.
                                        if (!level.isPassable(posX - 2, y - getSprite().getHeight())) {
                                            this.setX(posX / 20 * 20 + 1);
                                        }
                                        // If the corners have room for the y + j move, the
                                        // character either grabs a ledge (5 pixels to the left:
                                        // open at y + 10, solid at y) or moves in y only. If not,
                                        // it lands with y rounded to (y / 15 * 15) + 5.
                                        if (level.isPassable(posX, y + j - getSprite().getHeight()) && level.isPassable(posX + sprite.getWidth(), y + j - getSprite().getHeight()) && (level.tileAt(posX, y + j - getSprite().getHeight()) != 3 && level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) != 3 || level.tileAt(posX, y + j - getSprite().getHeight()+4) == 3)) {
                                            if (level.isPassable(posX - 3-2, y + 15 - 5) && !level.isPassable(posX - 3-2, y)) {
                                                // With jumpOn already cleared, a second ledge in the
                                                // same stretch gives neither a grab nor the y step
                                                // on this call.
                                                if (jumpOn) {
                                                    jumpOn = false;
                                                    // The +20 and -7 feed the rounding below: y becomes
                                                    // ((y + 6) / 15 * 15) - height + 5, using the hang
                                                    // sprite's height.
                                                    this.setY(y + 20);
                                                    this.setX(posX - 7);
                                                    sprite = Images.hang[dirCode];
                                                    this.setY(((y + 6) / 15 * 15) - getSprite().getHeight() + 5);
                                                    // The width terms cancel to (posX / 20 * 20) + 21;
                                                    // posX 50 before the -7 shift gives 43, then 40 + 21
                                                    // = 61.
                                                    this.setX((posX / 20 * 20) + ((20 - this.getSprite().getWidth())) + 1 + this.getSprite().getWidth());
                                                    state = 2;
                                                    hangDir = dirCode;
                                                    jumpFrame = 0;
                                                    // grounded is set, but mode 2 keeps the drop step
                                                    // and walking from running; the hang waits for
                                                    // moveUp (climb) or moveDown (drop).
                                                    grounded = true;
                                                }
                                            }
                                            else {
                                                this.setY(y + j);
                                            }
                                        } else {
                                            // Landing: resets the arc and snaps y, so y 52 gives
                                            // 45 + 5 = 50.
                                            jumpOn = true;
                                            jumpFrame = 0;
                                            grounded = true;
                                            state = 0;
                                            this.setY((y / 15 * 15) + 5);
                                        }
                                    }
                                } else if (busy && hangDir == dirCode) {
                                    // Climb from a hang over three calls: y rises by 5 and then 5,
                                    // with a 7-pixel shift on the second; the third adds 14,
                                    // crouches in mode 1, snaps to the tile and clears busy.
                                    if (climbFrame == 0) {
                                        this.setY(y + 5);
                                        sprite = Images.climbingLeft[climbFrame];
                                        climbFrame++;
                                    } else if (climbFrame == 1) {
                                        this.setY(y + 5);
                                        this.setX(posX - 7);
                                        sprite = Images.climbingLeft[climbFrame];
                                        climbFrame++;
                                    } else {
                                        state = 1;
                                        this.setY(y + 14);
                                        sprite = Images.sit[0];
                                        // Snaps the y minus height edge to a multiple of 15, as
                                        // the ground snap above does.
                                        this.setY(((this.getY() - getSprite().getHeight()) / 15 * 15) + getSprite().getHeight());
                                        this.setX(posX / 20 * 20 + (20 - getSprite().getWidth()) + 1);
                                        busy = false;
                                        jumpOn = true;
                                        climbFrame = 0;
                                    }
                                } else {
                                    // Walking works only in mode 0 and crawling only in mode 1; in
                                    // hang mode 2 without busy, left and right do nothing.
                                    if (state == 0) {
                                        // The leading-edge probes after the step check y, y minus
                                        // height and mid-height; if any is blocked, the call
                                        // neither moves nor advances the animation. A negative
                                        // controlType matches neither branch.
                                        if (controlType == 0) {
                                            if (level.isPassable(posX - horizontalSpeed, y) && level.isPassable(posX - horizontalSpeed, y - getSprite().getHeight()) && level.isPassable(posX - horizontalSpeed, y - getSprite().getHeight()/2)) {
                                                this.setX(posX - horizontalSpeed);
                                                // Wraps before indexing, so animIndex may equal the
                                                // array length between calls without going out of
                                                // range.
                                                if (animIndex >= Images.humLeft.length)
                                                    animIndex = 0;
                                                sprite = Images.humLeft[animIndex];
                                                animIndex++;
                                            }
                                        } else if (controlType > 0) {
                                            if (level.isPassable(posX - runningSpeed, y) && level.isPassable(posX - runningSpeed, y - getSprite().getHeight()) && level.isPassable(posX - runningSpeed, y - getSprite().getHeight()/2)) {
                                                this.setX(posX - runningSpeed);
                                                if (animIndex >= Images.humLeft.length)
                                                    animIndex = 0;
                                                sprite = Images.humLeft[animIndex];
                                                animIndex++;
                                            }
                                        }
                                    }
                                    else if (state == 1) {
                                        // Crawling shows the sit frame and moves 2 pixels per call
                                        // with no animation.
                                        sprite = Images.sit[0];
                                        if (level.isPassable(posX - horizontalSpeed, y) && level.isPassable(posX - horizontalSpeed, y - getSprite().getHeight()) && level.isPassable(posX - horizontalSpeed, y - getSprite().getHeight()/2)) {
                                            this.setX(posX - horizontalSpeed);
                                        }
                                    }
                                }
                            } else if (dirCode == 1) {
                                // Mirror of the dir 0 arc: i is negated, so posX - i moves posX up
                                // by the same amounts, and the probes sit at the right edge, posX
                                // - i + width.
                                if (!grounded && !busy) {
                                    // horizontal and vertical step for each frame of the jump arc
                                    if (jumpFrame == 0) {
                                        i = -3;
                                        j = 4;
                                    } else if (jumpFrame == 1) {
                                        i = -4;
                                        j = 3;
                                    } else if (jumpFrame == 2) {
                                        i = -5;
                                        j = 2;
                                    } else if (jumpFrame == 3) {
                                        i = -5;
                                        j = 0;
                                    } else if (jumpFrame == 4) {
                                        i = -4;
                                        j = 0;
                                    } else if (jumpFrame == 5) {
                                        i = -3;
                                        j = -1;
                                    } else if (jumpFrame == 6) {
                                        i = -4;
                                        j = -2;
                                    } else if (jumpFrame == 7) {
                                        i = -3;
                                        j = -2;
                                    } else if (jumpFrame == 8) {
                                        i = -2;
                                        j = -3;
                                    } else if (jumpFrame > 9) {
                                        i = -1;
                                        j = -4;
                                    }
                                    if (jumpFrame < 10) {
                                        jumpFrame++;
                                    }
                                    if (level.isPassable(posX - i + getSprite().getWidth(), y + j - getSprite().getHeight()) && level.isPassable(posX - i + getSprite().getWidth(), y + j) && level.isPassable(posX - i + getSprite().getWidth(), y - getSprite().getHeight() / 2 + j) && level.isPassable(posX - i, y - getSprite().getHeight() + j) && (level.tileAt(posX, y + j - getSprite().getHeight()) != 3 && level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) != 3 || (level.tileAt(posX, y + j - getSprite().getHeight()) == 3 || level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) == 3) && (level.tileAt(posX, y + j - getSprite().getHeight()+4) == 3|| level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()+4) == 3))) {
                                        this.setX(posX - i);
                                        this.setY(y + j);
                                    }
                                    else if (level.isPassable(posX - i + getSprite().getWidth() + 3, y + j - 5) && (!level.isPassable(posX + getSprite().getWidth() + 2 +2, y - getSprite().getHeight() / 2) || !level.isPassable(posX + getSprite().getWidth() + 2 + 2, y - getSprite().getHeight()))) {
                                        // Unlike the dir 0 side, this edge case always starts the
                                        // roof sequence, with no check on the snapped spot.
                                        roof = true;
                                        grounded = true;
                                        jumpFrame = 0;
                                        jumpOn = true;
                                    }
                                    else {
                                        // Against a wall on the right: snaps so the box ends 1
                                        // pixel short of the next column; posX 33 with width 10
                                        // gives 40 - 11 = 29.
                                        if (!level.isPassable(posX + getSprite().getWidth() + 2, y - getSprite().getHeight())) {
                                            this.setX(((posX + 20) / 20 * 20) - getSprite().getWidth() - 1);
                                        }
                                        if (level.isPassable(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) && level.isPassable(posX, y + j - getSprite().getHeight()) && (level.tileAt(posX, y + j - getSprite().getHeight()) != 3 && level.tileAt(posX + getSprite().getWidth(), y + j - getSprite().getHeight()) != 3 || level.tileAt(posX, y + j - getSprite().getHeight()+4) == 3)) {
                                            // Ledge test 3 pixels to the right of the box: open at
                                            // y + 10 and solid at y.
                                            if (level.isPassable(posX + getSprite().getWidth() + 3, y + 15 - 5) && !level.isPassable(posX + getSprite().getWidth() + 3, y)) {
                                                if (jumpOn) {
                                                    jumpOn = false;
                                                    this.setY(y + 20);
                                                    this.setX(posX + 7);
                                                    state = 2;
                                                    sprite = Images.hang[dirCode];
                                                    // Same rounding as the dir 0 grab, but with +9 in
                                                    // place of +5 on the final y.
                                                    this.setY(((y + 6)/15*15) - getSprite().getHeight() + 9);
                                                    // Works from posX already shifted by 7: posX 30
                                                    // becomes 37, and ((37 + 19) / 20 * 20) - 1 - 10
                                                    // gives 29 for a 10-wide sprite.
                                                    this.setX((((((posX + 19) / 20 * 20) ) - 1) - getSprite().getWidth()));
                                                    hangDir = dirCode;
                                                    jumpFrame = 0;
                                                    grounded = true;
                                                }
                                            }
                                            else {
                                                this.setY(y + j);
                                            }
                                        } else {
                                            jumpOn = true;
                                            jumpFrame = 0;
                                            grounded = true;
                                            state = 0;
                                            this.setY((y / 15 * 15) + 5);
                                        }
                                    }
                                } else if (busy && hangDir == dirCode) {
                                    // Same climb as the dir 0 side, shifting the other way and
                                    // ending at ((posX + 19) / 20 * 20) - 1.
                                    if (climbFrame == 0) {
                                        this.setY(y + 5);
                                        sprite = Images.climbingRight[climbFrame];
                                        climbFrame++;
                                    } else if (climbFrame == 1) {
                                        this.setY(y + 5);
                                        this.setX(posX + 7);
                                        sprite = Images.climbingRight[climbFrame];
                                        climbFrame++;
                                    } else {
                                        state = 1;
                                        this.setY(y + 14);
                                        sprite = Images.sit[1];
                                        this.setY(((this.getY() - getSprite().getHeight()) / 15 * 15) + getSprite().getHeight());
                                        this.setX((posX + 19) / 20 * 20 - 1);
                                        busy = false;
                                        jumpOn = true;
                                        climbFrame = 0;
                                    }
                                } else {
                                    if (state == 0) {
                                        if (controlType == 0) {
                                            // Probes the right edge after the step, at posX +
                                            // speed + width.
                                            if (level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y) && level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y - getSprite().getHeight()) && level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y - getSprite().getHeight() / 2)) {
                                                this.setX(posX + horizontalSpeed);
                                                if (animIndex >= Images.humRight.length)
                                                    animIndex = 0;
                                                sprite = Images.humRight[animIndex];
                                                animIndex++;
                                            }
                                        } else if (controlType > 0) {
                                            if (level.isPassable(posX + runningSpeed + getSprite().getWidth(), y) && level.isPassable(posX + runningSpeed + getSprite().getWidth(), y - getSprite().getHeight()) && level.isPassable(posX + runningSpeed + getSprite().getWidth(), y - getSprite().getHeight()/2)) {
                                                this.setX(posX + runningSpeed);
                                                if (animIndex >= Images.humRight.length)
                                                    animIndex = 0;
                                                sprite = Images.humRight[animIndex];
                                                animIndex++;
                                            }
                                        }
                                    }
                                    else if (state == 1) {
                                        sprite = Images.sit[1];
                                        if (level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y) && level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y - getSprite().getHeight()) && level.isPassable(posX + horizontalSpeed + getSprite().getWidth(), y - getSprite().getHeight()/2)) {
                                            this.setX(posX + horizontalSpeed);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Ladder branch: ladderFrame alternates 0 and 1 from call to call and
                        // picks the stairs frame.
                        if (ladderFrame > 1)
                            ladderFrame = 0;
                        try {
                            if (state == 4 || state == 5) {
                                // When the stairs frame has a different width, recenters in the
                                // column using the outgoing sprite's width and adds 1 to y.
                                if (sprite.getWidth() != Images.stairs[ladderFrame].getWidth()) {
                                    this.setX(((this.posX / 20) * 20) + (20 - sprite.getWidth()) / 2);
                                    y++;
                                }
                                sprite = Images.stairs[ladderFrame];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Mode 4 (from moveUp) adds 2 to y and goes back to 3 when y +
                        // fallingSpeed is open and both y minus height corners are type 3 tiles;
                        // otherwise the fallback below returns to 3 without moving. Each moveUp or
                        // moveDown on the ladder therefore gives at most one 2-pixel step.
                        if (state == 4 && level.isPassable(posX, y + fallingSpeed) && level.tileAt(posX, y - getSprite().getHeight()) == 3 && level.tileAt(posX + getSprite().getWidth(), y - getSprite().getHeight()) == 3) {
                            y += 2;
                            state = 3;
                        } else if (state == 3) {
                            // Mode 3 holds while both y minus height corners are type 3 tiles and
                            // falls back to mode 0 as soon as either isn't.
                            if (level.tileAt(posX, y - getSprite().getHeight()) == 3 && level.tileAt(posX + getSprite().getWidth(), y - getSprite().getHeight()) == 3) {
                                if (fallingSpeed < 0) {
                                    state = 0;
                                }
                            } else {
                                state = 0;
                            }
                        }
                        else if (state == 5) {
                            // Mode 5 (from moveDown) takes fallingSpeed off y when that spot is
                            // open and returns to 3; otherwise it leaves the ladder in mode 0.
                            if (level.isPassable(posX, y - sprite.getHeight() - fallingSpeed)) {
                                y -= fallingSpeed;
                                state = 3;
                            } else {
                                state = 0;
                            }
                        }
                        else if (state == 4) {
                            state = 3;
                        }
                        // Advanced after use, so the next call picks the other frame once the > 1
                        // check resets it.
                        ladderFrame++;
                    }
                }
            }
        }

    /**
     * The UP action for a character on the ground. groundLevel is not read.
     * It changes only flags, state and fallingSpeed, except in mode 1, where it moves y by 6.
     */
    public void moveUp(int groundLevel) {
        // Does nothing unless grounded, so it can't act during the jump arc. Unlike move and
        // moveDown it is not synchronized, so a call from another thread can change fields while a
        // move call is running.
        if (grounded) {
            // On type 3 tiles at both y minus height corners in mode 0 or 3: it starts the down
            // sequence when the spots at y + fallingSpeed are not type 3 and y + 2 is open;
            // otherwise it asks move for one ladder step (mode 4).
            if (level.tileAt(posX, y - getSprite().getHeight()) == 3 && level.tileAt(posX + getSprite().getWidth(), y - getSprite().getHeight()) == 3 && (state == 0 || state == 3)) {
                if (level.tileAt(posX, y + fallingSpeed) != 3 && level.tileAt(posX + getSprite().getWidth(), y + fallingSpeed) != 3 && (state == 0 || state == 3) && level.isPassable(posX, y + 2)) {
                    down = true;
                }
                else {
                    state = 4;
                    fallingSpeed = 2;
                }
            }
            else if (state == 0) {
                // Starts a jump only when something is blocked or type 3 one pixel past the y
                // minus height edge; prevDir fixes the arc's direction, and move handles every
                // later step.
                if (grounded && (!level.isPassable(posX, y - sprite.getHeight() - 1) || !level.isPassable(posX + sprite.getWidth(), y - sprite.getHeight() - 1) || level.tileAt(posX, y - sprite.getHeight() - 1) == 3 || level.tileAt(posX + sprite.getWidth(), y - sprite.getHeight() - 1) == 3)) {
                    prevY = y;
                    prevDir = dir;
                    grounded = false;
                }
            }
            else if (state == 1) {
                // Stands up only if both corners 6 pixels past y are open, and it always shows
                // stand[0], whatever dir is.
                if (level.isPassable(posX, y+6) && level.isPassable(posX + sprite.getWidth(), y+6)) {
                    this.setY(this.getY() + 6);
                    sprite = Images.stand[0];
                    state = 0;
                }
            }
            else if (state == 2) {
                // From a hang, sets busy so the next move calls run the three-step climb.
                busy = true;
            }
        }
    }

    /**
     * The DOWN action. It shares the lock with move, so an input can't change state partway
     * through a tick.
     */
    public synchronized void moveDown() {
        // The first branch covers modes 0 and 2 only, and only while no up sequence is pending.
        if (state != 1 && state != 3 && state != 4 && !up && state != 5) {
            if (state != 2) {
                // Crouches: takes 6 off y and shows the sit sprite for the current facing.
                state = 1;
                jumpOn = true;
                y -= 6;
                sprite = Images.sit[dir];
            }
            else {
                // From a hang, DOWN drops to mode 0 and sets stepped.
                state = 0;
                jumpOn = true;
                stepped = true;
            }
        }
        else if (!up && level.tileAt(posX, y - sprite.getHeight() - 1) == 3 && level.tileAt(posX + sprite.getWidth(), y - sprite.getHeight() - 1) == 3 && level.tileAt(posX, y - sprite.getHeight() + 1) != 3 && level.tileAt(posX + sprite.getWidth(), y - sprite.getHeight() + 1) != 3) {
            // Reached in modes 1, 3, 4 or 5: when both corners one pixel past the y minus height
            // edge are type 3 but those one pixel inside are not, starts the three-call up
            // sequence.
            up = true;
        }
        else if (state == 3) {
            // In mode 3, DOWN switches to mode 5, which moves up in move.
            state = 5;
        }
        else if (state == 1 && !jumping) {
            // From a crouch, needs open, non-type-3 points 10 and 25 pixels past the y minus
            // height edge, 3 pixels beyond the right side for dir 0 or the left side for dir 1.
            // That is the same side the jumping sequence then shifts toward.
            if (dir == 0) {
                if (level.isPassable(posX + getSprite().getWidth() + 3, y - getSprite().getHeight() - 10) && level.tileAt(posX + getSprite().getWidth() + 3, y - getSprite().getHeight() - 10) != 3 && level.isPassable(posX + getSprite().getWidth() + 3, y - getSprite().getHeight() - 25) && level.tileAt(posX + getSprite().getWidth() + 3, y - getSprite().getHeight() - 25) != 3) {
                    jumping = true;
                }
            }
            else if (dir == 1){
                if (level.isPassable(posX - 3, y - getSprite().getHeight() - 10) && level.tileAt(posX - 3, y - getSprite().getHeight() - 10) != 3 && level.isPassable(posX - 3, y - getSprite().getHeight() - 25) && level.tileAt(posX - 3, y - getSprite().getHeight() - 25) != 3) {
                    jumping = true;
                }
            }
        }
    }

    /**
     * A hit of health or more squashes: the dead sprite replaces the current one with the y minus
     * height edge kept in place, and health becomes 0. Health 5 with damage 5 squashes, while
     * damage 2 leaves 3. Hits while stunned are ignored, and a negative amount raises health.
     */
    public void takeDamage(byte damageAmount) {
        if (!stunned) {
            if (health <= damageAmount) {
                squashed = true;
                y -= sprite.getHeight() - deadSprite.getHeight();
                sprite = deadSprite;
                health = 0;
            } else {
                health -= damageAmount;
            }
        }
    }

    /**
     * Returns health, mode and movement flags to their starting values. It does not touch
     * position, roof, jumping, striking or hits.
     */
    public void reset() {
        health = 5;
        squashed = false;
        // Shows stand[0] whatever dir is, and y is not adjusted for the height change.
        sprite = Images.stand[0];
        grounded = true;
        busy = false;
        climbFrame = 0;
        stepped = stepped;
        down = false;
        up = false;
        jumpFrame = 0;
        state = 0;
        stunned = false;
        stunTimer = 50;
    }

    /**
     * Only asks for a strike, which move plays. If either corner one pixel past the y minus height
     * edge is solid, striking is set; if both are open, only the type 3 test below can set it.
     */
    public void strike() {
        if (level.isPassable(posX, y - sprite.getHeight() - 1) && level.isPassable(posX + sprite.getWidth(), y - sprite.getHeight() - 1)) {
            // && binds tighter than ||, so a type 3 tile at the top-left sets striking no matter
            // what is at the feet.
            if (level.tileAt(posX, y - sprite.getHeight() - 1) == 3 || level.tileAt(posX + sprite.getWidth(), y - sprite.getHeight() - 1) == 3 && level.tileAt(posX, y) != 3 && level.tileAt(posX + sprite.getWidth(), y) != 3) {
                striking = true;
            }
        }
        else {
            striking = true;
        }
    }

    public void increaseHits() {
        hits++;
    }
    /**
     * XOR with 1 flips the value between 0 and 1, starting from 0.
     */
    public void switchWeapon() { weapon ^= 1; }
    public byte getWeapon() { return weapon; }
    /**
     * Returns 4 when facing dir 1, and 0 for dir 0 or any other value.
     */
    public int getFacingOffset() {
        if (dir == 0) return 0;
        if (dir == 1) return 4;
        else return 0;
    }

    public void setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; }
    /**
     * Stays 0 after a fatal hit until reset restores 5.
     */
    public byte getHealth() { return health; }
}
