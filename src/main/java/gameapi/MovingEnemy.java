/*
 * Drives one patrolling enemy on a TileMap and its reaction to the given player. The constructor
 * sets health and frames by kind and faces the enemy by the sign of the starting speed; setMap
 * must follow before update or hit. Each update call is one tick in the direction of speed. With
 * the player within half of range ahead and at an overlapping height, kind 0 stops and fires
 * through the map while kind 1 charges and hurts on contact. Otherwise it patrols, climbing where
 * tiles allow and reversing once travel passes lastX by speed.
 */
package gameapi;

import javax.microedition.lcdui.Image;

public class MovingEnemy {
    private int posX;
    private int posY;
    private int speed;
    private Image currentImage;
    private Image baseImage;
    private PlatformWalker walker;
    /**
     * Pixels per patrol tick; a charging kind 1 enemy moves step * 2, that is 4, per tick.
     */
    private byte step = 2;
    /**
     * Reference x for turning and the value of getStartX; starts at the spawn x and is reset to
     * the current x on every climb.
     */
    private int lastX;
    /**
     * True when the starting speed was zero or negative; besides isIdle, only the constructor
     * reads it, to pick a left-facing first image.
     */
    private boolean idle;
    /**
     * Full width of the sensing window; update looks only range/2 ahead in the direction of
     * motion.
     */
    private int range;
    private TileMap map;
    /**
     * Shot cooldown: while attacking it counts up from -1 once per tick and on passing 15 allows
     * the next shot, so a kind 0 enemy facing the player fires once every 18 ticks.
     */
    private int hitTimer = -1;
    private boolean attacking = false;
    /**
     * Set while a kind 0 enemy shows its attack frames, which changes both its height and the
     * height its shots leave from.
     */
    private boolean raised = false;
    private byte idleCounter = 0;
    /**
     * Counts ticks spent raised while the player is not in state 1; past 10 the enemy drops back
     * to its base frame.
     */
    private byte raisedCounter = 0;
    private byte kind;
    /**
     * True only while a kind 1 enemy is charging; the kind 0 and patrol paths clear it.
     */
    public boolean active = false;
    public int initialSpeed;
    /**
     * Starts at 2 for kind 0 and 3 for kind 1; any other kind leaves it 0.
     */
    public byte health;
    public boolean dead = false;
    /**
     * The constructor replaces these arrays with the ones from Images; kind 1 keeps the empty
     * attackFrames because only kind 0 branches read it.
     */
    private Image[] leftFrames = new Image[2];
    private Image[] walkFrames = new Image[2];
    private Image[] attackFrames = new Image[2];
    private byte frameIndex = 0;
    /**
     * Running horizontal distance compared with lastX to decide when to reverse; starts at the
     * spawn x and can be overridden through setTravel.
     */
    private int travel;

    public MovingEnemy(int x, int y, int initialSpeed, PlatformWalker playerRef, int range, byte kind) {
        if(kind == 0)
            this.health = 2;
        else if (kind == 1)
            this.health = 3;
        this.travel = x;
        this.initialSpeed = initialSpeed;
        this.kind = kind;
        // map stays null until setMap is called. update and hit read map, so setMap must come
        // before either one.
        this.range = range;
        // A speed of zero also counts as idle, though update then moves the enemy in neither
        // direction.
        if(initialSpeed > 0)
            this.idle = false;
        else
            this.idle = true;
        this.posX = this.lastX = x;
        this.posY = y;
        this.speed = initialSpeed;
        // A failure here is only printed; images already assigned stay and the rest remain unset.
        try {
            if(kind == 0) {
                if (this.idle)
                    this.currentImage = this.baseImage = Images.enemyMoveLeft[0];
                else
                    this.currentImage = this.baseImage = Images.enemyMoveRight[0];
                attackFrames = Images.enemySit;
                walkFrames = Images.enemyMoveRight;
                leftFrames = Images.enemyMoveLeft;
            } else {
                if (this.idle)
                    this.currentImage = this.baseImage = Images.enemy1MoveLeft[0];
                else
                    this.currentImage = this.baseImage = Images.enemy1MoveRight[0];
                walkFrames = Images.enemy1MoveRight;
                leftFrames = Images.enemy1MoveLeft;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.walker = playerRef;
    }

    /**
     * The sign picks the direction (positive right, negative left, zero makes update do nothing)
     * and the magnitude sets the patrol leg length.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Subtracts damage, then pushes the enemy 3 px right for direction 0 or left for any other
     * value, but only if the map is passable at the new x on the sprite's top row. Example: kind 0
     * with health 2 hit twice for 1 reaches 0 and is marked dead.
     */
    public void hit(byte damage, byte direction) {
        this.health -= damage;
        if(direction == 0){
            if(map.isPassable(this.posX + 3, posY - this.currentImage.getHeight()))
                this.posX += 3;
        } else {
            if(map.isPassable(this.posX - 3, posY - this.currentImage.getHeight()))
                this.posX -= 3;
        }
        if(this.health <= 0)
            this.dead = true;
    }

    public boolean isDestroyed() {
        return dead;
    }

    public void setMap(TileMap map) {
        this.map = map;
    }

    /**
     * Returns lastX, which starts at the spawn x but moves to the current x on each climb.
     */
    public int getStartX() {
        return lastX;
    }

    public boolean isIdle() {
        return idle;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public Image getImage() {
        return currentImage;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * posY is treated as the sprite's bottom edge, so posY - currentImage.getHeight() is its top
     * row.
     */
    public void update() {
        try {
            // Бегущий вправо
            if (this.speed > 0) {
                // Senses only ahead: the player's x must be 1 to range/2 - 1 px right of posX, and
                // its vertical span must overlap the enemy's below the top 3 px. Example: range
                // 100 and posX 50 accept player x 51 to 99.
                if (walker.getX() - this.posX < range/2
                        && walker.getX() - this.posX > 0
                        && ((this.posY >= walker.getY() - walker.getSprite().getHeight() && walker.getY() >= this.posY - this.currentImage.getHeight() + 3)
                        || (this.posY - this.currentImage.getHeight() + 3 <= walker.getY()
                        && this.posY >= walker.getY()))) {
                    if(kind == 0) {
                        if(!raised)
                            this.currentImage = walkFrames[0];
                        this.frameIndex = 0;
                        this.active = false;
                        if(raised && walker.state != 1)
                            raisedCounter++;
                        // While the player is in state 1 this adds one, and the else below adds
                        // another, so the count rises by 2 per tick. From 0 it passes 10 on the
                        // sixth tick. Any other state resets it to 0, and the else then makes it 1.
                        if (walker.state == 1 && !raised)
                            idleCounter++;
                        else
                            idleCounter = 0;
                        // After 11 raised ticks without the player in state 1 the enemy returns to
                        // its base frame.
                        if (raisedCounter > 10) {
                            raisedCounter = 0;
                            this.posY = this.posY - (this.currentImage.getHeight() - baseImage.getHeight());
                            this.currentImage = walkFrames[0];
                            this.raised = false;
                        }
                        if (idleCounter > 10) {
                            this.raised = true;
                            // posY shifts by the height difference so the top edge stays put: a 30
                            // px frame swapped for a 20 px one lowers posY by 10.
                            this.posY = this.posY - (this.currentImage.getHeight() - attackFrames[0].getHeight());
                            this.currentImage = attackFrames[0];

                        } else {
                            idleCounter++;
                        }
                        // Fires on the first tick in sight and again after each cooldown; shots
                        // leave the front edge 4 px above the bottom, or 9 px when raised, and
                        // pass 4 where the left-moving branch passes 0.
                        if (!attacking) {
                            if(!raised)
                                this.currentImage = walkFrames[0];
                            else
                                this.currentImage = attackFrames[0];

                            if(!raised)
                                map.addEnemyShot(this.posX + currentImage.getWidth(), this.posY - 4, (byte)4);
                            else
                                map.addEnemyShot(this.posX + currentImage.getWidth(), this.posY - 9, (byte)4);
                            attacking = true;
                        } else if (attacking) {
                            this.hitTimer++;
                            if (hitTimer > 15) {
                                hitTimer = -1;
                                attacking = false;
                            }
                        }
                    }else if(kind == 1){
                        // Kind 1 climbs first when the space just above its top is passable and
                        // tileAt there is not 3; otherwise it steps forward at double speed.
                        this.active = true;
                        if (map.isPassable(posX, posY - this.currentImage.getHeight() - 1)
                                && map.tileAt(posX, posY - this.currentImage.getHeight() - 1) != 3){
                            this.lastX = posX;
                            //если можно забраться вверх
                            if (map.isPassable(this.posX, this.posY - this.currentImage.getHeight() - 3)
                                    && map.tileAt(posX, posY - this.currentImage.getHeight() - 3) != 3) {
                                this.posY -= 3;
                            } else {
                                // Snaps posY to the 15 px row plus the frame's extra height over
                                // 15. Example: posY 47 and a 20 px frame give 45 + 5 = 50.
                                this.posY = this.posY/15 * 15 + (this.currentImage.getHeight() - 15);
                            }
                        } else{
                            this.currentImage = walkFrames[frameIndex];
                            this.frameIndex ^= 1;
                            // Both the bottom row and one pixel below the top must be free 4 px
                            // past the front edge; travel grows by 4 even when blocked.
                            if (map.isPassable(this.posX + currentImage.getWidth() + (step * 2), this.posY)
                                    && map.isPassable(this.posX + currentImage.getWidth() + (step * 2), this.posY - this.currentImage.getHeight() + 1)) {
                                this.posX += step * 2;
                                this.travel += step * 2;
                                if ((posX + currentImage.getWidth()) >= walker.getX()
                                        && (posX + currentImage.getWidth()) <= walker.getX() + walker.getSprite().getWidth()) {
                                    // Contact while moving right deals 3 damage. A striking player
                                    // is still hit unless its facing offset is 0.
                                    if (!walker.striking)
                                        walker.takeDamage((byte)3);
                                    else if(walker.getFacingOffset() != 0)
                                        walker.takeDamage((byte)3);
                                }
                            } else
                                this.travel += step * 2;
                        }
                    }
                } else {
                    // Out of sight, the enemy leaves the attack pose and clears the raised count,
                    // restoring base height with the top edge kept in place; idleCounter and the
                    // shot cooldown keep their values.
                    this.active = false;
                    this.raised = false;
                    this.raisedCounter = 0;
                    this.posY = this.posY - (this.currentImage.getHeight() - baseImage.getHeight());
                    this.currentImage = this.walkFrames[frameIndex];
                    //если можно забраться вверх
                    if (map.isPassable(this.posX, this.posY - this.currentImage.getHeight() - 1)
                            && map.tileAt(posX, posY - this.currentImage.getHeight() - 1) != 3){
                        // Climbing moves lastX here, so the patrol leg restarts from the x where
                        // the climb happened.
                        this.lastX = posX;
                        //если можно забраться вверх
                        if (map.isPassable(this.posX, this.posY - this.currentImage.getHeight() - 3)
                                && map.tileAt(posX, posY - this.currentImage.getHeight() - 3) != 3) {
                            this.posY -= 3;
                        } else {
                            this.posY = this.posY/15 * 15 + (this.currentImage.getHeight() - 15);
                        }
                    } else {
                        this.frameIndex ^= 1;
                        if (map.isPassable(this.posX + currentImage.getWidth() + (step), this.posY)
                                && map.isPassable(this.posX + currentImage.getWidth() + (step), this.posY - this.currentImage.getHeight() + 1)) {
                            this.posX += step;
                            this.travel += step;
                        } else
                            this.travel += step;
                        // Turns once travel exceeds lastX by more than speed, and travel grows
                        // even when blocked, so a stuck enemy still turns. Example: speed 40 from
                        // lastX 100 flips after 21 ticks, at travel 142.
                        if ((this.travel - this.speed) > this.lastX) {
                            this.speed = -this.speed;
                        }
                    }
                }
            }
            // Бегущий влево
            else if (speed < 0) {
                // Mirrors the right-hand test with the window shifted by the enemy's width.
                // Example: range 100, width 20 and posX 50 accept player x 21 to 49.
                if ((walker.getX() - this.posX) > (-range/2 + this.currentImage.getWidth()) && walker.getX() - this.posX < 0
                        && ((this.posY >= walker.getY() - walker.getSprite().getHeight() && walker.getY() >= this.posY - currentImage.getHeight() + 3)
                        || (this.posY - currentImage.getHeight() + 3 <= walker.getY() && this.posY >= walker.getY()))) {
                    if(kind == 0) {
                        if(!raised)
                            this.currentImage = leftFrames[0];
                        this.frameIndex = 0;
                        this.active = false;
                        if(raised && walker.state != 1)
                            raisedCounter++;
                        if (walker.state == 1 && !raised)
                            idleCounter++;
                        else
                            idleCounter = 0;
                        if (raisedCounter > 10) {
                            raisedCounter = 0;
                            this.posY = this.posY - (this.currentImage.getHeight() - baseImage.getHeight());
                            this.currentImage = leftFrames[1];
                            this.raised = false;
                        }
                        if (idleCounter > 10) {
                            this.raised = true;
                            this.posY = this.posY - (this.currentImage.getHeight() - attackFrames[0].getHeight());
                            this.currentImage = attackFrames[1];

                        } else {
                            idleCounter++;
                        }
                        if (!attacking) {
                            if(!raised)
                                this.currentImage = leftFrames[0];
                            else
                                this.currentImage = attackFrames[1];

                            if(!raised)
                                map.addEnemyShot(this.posX, this.posY - 4, (byte)0);
                            else
                                map.addEnemyShot(this.posX, this.posY - 9, (byte)0);
                            attacking = true;
                        } else if (attacking) {
                            this.hitTimer++;
                            if (hitTimer > 15) {
                                hitTimer = -1;
                                attacking = false;
                            }
                        }
                    } else if(kind == 1){
                        // Moving left, the climb test samples the column at posX plus the width,
                        // the trailing edge.
                        this.active = true;
                        if (map.isPassable(this.posX + currentImage.getWidth(), this.posY - this.currentImage.getHeight() - 1)
                                && map.tileAt(posX + currentImage.getWidth(), posY - this.currentImage.getHeight() - 1) != 3){
                            this.lastX = posX;
                            //если можно забраться вверх
                            if (map.isPassable(this.posX + currentImage.getWidth(), this.posY - this.currentImage.getHeight() - 3)
                                    && map.tileAt(posX + currentImage.getWidth(), posY - this.currentImage.getHeight() - 3) != 3) {
                                this.posY -= 3;
                            } else {
                                this.posY = this.posY/15 * 15 + (this.currentImage.getHeight() - 15);
                            }
                        } else{
                            this.currentImage = leftFrames[frameIndex];
                            this.frameIndex ^= 1;
                            if (map.isPassable(this.posX - (step*2), this.posY) && map.isPassable(this.posX - (step*2), this.posY - this.currentImage.getHeight() + 1)) {
                                this.posX -= step * 2;
                                // Here travel is set from the new position minus 4 rather than
                                // accumulated, and is lowered by 4 when blocked.
                                this.travel = this.posX - (step * 2);
                                // Contact while moving left deals only 1 damage. A striking player
                                // is spared only when its facing offset is 4.
                                if (posX <=  walker.getX() + walker.getSprite().getWidth()
                                        && posX >= walker.getX()) {
                                    if (!walker.striking)
                                        walker.takeDamage((byte) 1);
                                    else if (walker.getFacingOffset() != 4)
                                        walker.takeDamage((byte) 1);
                                }
                            } else
                                this.travel -= 2 * step;
                        }
                    }
                } else {
                    this.active = false;
                    this.raised = false;
                    this.raisedCounter = 0;
                    this.posY = this.posY - (this.currentImage.getHeight() - baseImage.getHeight());
                    this.currentImage = this.leftFrames[frameIndex];
                    //если можно забраться наверх
                    if (map.isPassable(this.posX + currentImage.getWidth(), this.posY - this.currentImage.getHeight() - 1)
                            && map.tileAt(posX + currentImage.getWidth(), posY - this.currentImage.getHeight() - 1) != 3){
                        this.lastX = posX;
                        //если можно забраться вверх
                        if (map.isPassable(this.posX + currentImage.getWidth(), this.posY - this.currentImage.getHeight() - 3)
                                && map.tileAt(posX + currentImage.getWidth(), posY - this.currentImage.getHeight() - 3) != 3) {
                            this.posY -= 3;
                        } else {
                            this.posY = this.posY/15 * 15 + (this.currentImage.getHeight() - 15);
                        }
                    } else {
                        this.currentImage = leftFrames[frameIndex];
                        this.frameIndex ^= 1;
                        // Walks step px left when both the bottom and one pixel below the top are
                        // free just left of posX.
                        if (map.isPassable(this.posX - (step), this.posY) && map.isPassable(this.posX - (step), this.posY - this.currentImage.getHeight() + 1)) {
                            this.posX -= step;
                            this.travel = this.posX - step;
                        } else
                            this.travel -= this.step;
                        // speed is negative here, so this turns once travel plus the speed's
                        // magnitude drops below lastX. Example: speed -40, lastX 100 and travel =
                        // posX - 2 flip once posX falls below 62.
                        if ((this.travel - this.speed) < this.lastX) {
                            this.speed = -this.speed;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception ends the tick early; changes already made to position, frames or
            // counters stay.
            ex.printStackTrace();
        }
    }

    public void setTravel(int travel) {
        this.travel = travel;
    }

    /**
     * Moves the enemy without touching lastX or travel, so the next turn is still judged against
     * the old reference.
     */
    public void setX(int posX) {
        this.posX = posX;
    }
}
