/*
 * Keeps one platformer level as a grid of tile ids and draws it into a new frame image each time
 * render is called, advancing the level's game state in the same pass. render draws the visible
 * tiles, checks the player against mines and power-ups, moves and culls player and enemy shots,
 * updates the checkpoint and finish flags, and updates and draws the turrets and enemies near the
 * player. hitsTarget, hitsPlayer and isPassable are the collision helpers it relies on. Map rows
 * are counted from the bottom and world y grows upward, so every draw turns a world y into a
 * screen y as frame height minus (y minus offset). fire and addEnemyShot queue shots that the next
 * render moves, and respawn puts the player back at the checkpoint that render last saved.
 */
package gameapi;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds state that lasts across frames: the edge-pinning flags and offsets, the checkpoint
 * position, the finish flag and the shot lists.
 */
public class TileMap {
	/**
	 * Indexed [row][col] with row 0 as the top of the map; every width check uses tiles[0].length,
	 * so all rows are expected to have that length.
	 */
	private byte tiles[][];//对应于磁贴的索引的二维字节数组
	private int viewHeight, viewWidth, tileHeight, tileWidth;
	private Image frameBuffer;
	private Image tileImages[]; // 磁贴，这里就是每帧  每新建的 TileMap 都有一个 Player 和 一个 tileImages ...
	/**
	 * isPassable compares each map byte against these ids, and any match counts as solid.
	 */
	private int solidTileIds[];// 固定的磁贴数，就是说 墙  地面 等
	private PlatformWalker player;//一个player对象
	/**
	 * fire appends to this list, and render moves, draws and removes its entries.
	 */
	public Vector projectiles = new Vector();//子弹的向量集
	private Vector enemies;//敌人的向量集
	private Vector enemyShots = new Vector(); //敌人射击向量集
	/**
	 * Starts at the player's position at construction, so a respawn before any checkpoint returns
	 * the player to where they started.
	 */
	private int savedX; //玩家数据保存的 x位置 
	private int savedY; //玩家数据保存的 y位置 
	private boolean levelComplete = false; 
	private int powerUps[][];//power数据  二维数组  每行数据一个 [类型 x坐标 y坐标]，类型为 -1 表示已拾取
	Image itemImage; //一个Image对象
	Image mineImage; //一个Image对象
	private int mines[][];//地雷数据 每行数据一个 [x坐标 y坐标]，x为 -1 表示已触发
	private Vector turrets; 
	/**
	 * While the view is pinned at the top, render draws mines, items, shots, turrets and enemies
	 * against this value instead of the requested offset, so they stay still along with the frozen
	 * tiles.
	 */
	private int scrollY; //到达地图上边缘时保存的 Y轴偏移量
	private int scrollX; //到达地图右边缘时保存的 X轴偏移量
	/**
	 * Set on the first pinned frame and cleared on the first frame that is not pinned, so scrollY
	 * and scrollX are only captured on entry.
	 */
	private boolean atTopEdge = false;
	private boolean atRightEdge = false;  //是否已滚动到地图右边缘
	/*
	 * 参数1 存放位图索引的二维byte数组
	 * 参数2 素材强图像数组
	 * 参数3 TileMap view的宽度
	 * 参数4 TileMap view的高度
	 * 参数5 每TILE的宽度
	 * 参数6 每个TILE的高度
	 * 参数7 存放图像索引 的数组，用来标记是否为固定的素材强图像，如墙，或地面
	 * 参数8 玩家
	 * 参数9 敌人向量集
	 * 参数10 游戏中的power up 
	 * 参数11 游戏中的地雷二维数组
	 * 参数12 游戏中的炮塔向量集
	 */
	public TileMap(byte tiles[][], Image tileImages[], int viewWidth,
   			int viewHeight, int tileWidth, int tileHeight, int solidTileIds[],
   			PlatformWalker player, Vector enemies, 
   			int powerUps[][], int mines[][], Vector turrets) {
		// The arrays and vectors are kept by reference, so changes made by render and hitsTarget
		// (spent mines, collected items, checkpoint tiles, removed enemies and turrets) also show
		// in the caller's objects.
		this.tiles = tiles;// 存放图像索引的
		this.viewWidth = viewWidth;//屏幕宽度
		this.viewHeight = viewHeight;//屏幕高度
		this.tileHeight = tileHeight;
		this.tileWidth = tileWidth;
		this.tileImages = tileImages;
		this.solidTileIds = solidTileIds;//固定的图像索引
		this.enemies = enemies;//敌人
		this.player = player;
		savedX = player.getX();//玩家坐标
		savedY = player.getY();
		this.powerUps = powerUps;
		this.mines = mines;
		this.turrets = turrets;
		// A failed load only prints the stack trace, and the constructor still returns.
		try {
   			itemImage = Image.createImage("/gameapi/item1.png");//加载图片
   			mineImage = Image.createImage("/gameapi/mine.png");//加载图片
   		} catch (Exception ex) {
   			ex.printStackTrace();
   		}
	}

	/*
	 * 按给定的偏移量绘制一帧画面并返回
	 * 地图行从下往上计数，y坐标向上增长
	 */
	public Image render(int offsetX, int offsetY) {
		// These record whether the view is pinned at the right or top edge, and they choose which
		// origin is used to draw the player at the end.
		boolean clampedY = false;
		boolean clampedX = false;
		// Negative offsets are clamped to zero, so the view never starts left of or below the map.
		if (offsetX < 0) {
			offsetX = 0;
		}
		if (offsetY < 0) {
			offsetY = 0;
		}
		// A new image is created on every call, so each returned frame is separate from the one
		// before.
		frameBuffer = Image.createImage(viewWidth, viewHeight);
		// Example: tileWidth 16 and offsetX 40 give startCol 2 and shiftX 8, so the first column
		// is drawn at x = -8.
		int startCol = offsetX / tileWidth;
		int startRow = offsetY / tileHeight;
		int shiftX = 0;
		int shiftY = 0;
		if (offsetX > startCol * tileWidth) {
			shiftX = offsetX - startCol * tileWidth;
		}
		if (offsetY > startRow * tileHeight) {
			shiftY = offsetY - startRow * tileHeight;
		}
		Graphics graphics = frameBuffer.getGraphics();
		// Black stays the line colour for enemy shots unless a red player shot was drawn earlier
		// in the same frame.
		graphics.setColor(0, 0, 0);
		// Example: with 40 columns and viewWidth 240 over tileWidth 16 (15 columns), any startCol
		// of 25 or more pins the view to startCol 25 with no sub-tile shift.
		if (tiles[0].length - startCol - viewWidth / tileWidth <= 0) {
			if (!atRightEdge) {
				atRightEdge = true;
				scrollX = offsetX;
			}
			offsetX = scrollX;
			startCol = tiles[0].length - viewWidth / tileWidth;
			shiftX = 0;
			clampedX = true;
		} else {
			atRightEdge = false;
		}
		// Same pinning at the top of the map. scrollY is taken once on entry, one pixel below
		// the offset of that frame, and reused until the view leaves the edge.
		if (tiles.length - startRow - viewHeight / tileHeight <= 0) {
			if (!atTopEdge) {
				atTopEdge = true;
				scrollY = offsetY - 1;
			}
			// Example: 30 rows with a 320-pixel view of 16-pixel tiles gives 20 visible rows, so
			// startRow is pinned at 10.
			startRow = tiles.length - viewHeight / tileHeight;
			shiftY = 0;
			clampedY = true;
			offsetY = scrollY;
		} else {
			atTopEdge = false;
		}
		// Two extra rows and columns cover the partial tiles exposed by the shift, and the bounds
		// test below skips cells beyond the map.
		for (int row = 0; row < viewHeight / tileHeight + 2; row++) {
			for (int col = 0; col < viewWidth / tileWidth + 2; col++) {
				if (startCol + col < tiles[0].length && startRow + row < tiles.length) {
					// Bottom-up row r maps to array index tiles.length - r - 1, and screen row 0
					// sits at the bottom; for example, a 320-pixel frame with 16-pixel tiles puts
					// row 0 at y = 304 + shiftY.
					graphics.drawImage(tileImages[tiles[tiles.length - (startRow + row) - 1][startCol + col]],
							col * tileWidth - shiftX, frameBuffer.getHeight() - (row + 1) * tileHeight + shiftY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Only mines within one view size of the player on both axes are tested or drawn, and a
		// value of -1 marks a spent mine.
		for (int k = 0; k < mines.length; k++) {
			if (mines[k][0] != -1 && Math.abs(player.getX() - mines[k][0]) <= viewWidth
					&& Math.abs(player.getY() - mines[k][1]) <= viewHeight) {
				// A mine fires when the player's left edge, right edge or centre lies inside its
				// width and the point just above the sprite's bottom (y - height + 1) lies inside
				// its height, unless the player is squashed.
				if ((player.getX() >= mines[k][0] && player.getX() <= mines[k][0] + mineImage.getWidth()
						|| player.getX() + player.getSprite().getWidth() >= mines[k][0]
						&& player.getX() + player.getSprite().getWidth() <= mines[k][0] + mineImage.getWidth()
						|| player.getX() + player.getSprite().getWidth() / 2 >= mines[k][0]
						&& player.getX() + player.getSprite().getWidth() / 2 <= mines[k][0] + mineImage.getWidth())
						&& player.getY() - player.getSprite().getHeight() + 1 <= mines[k][1]
						&& player.getY() - player.getSprite().getHeight() + 1 >= mines[k][1] - mineImage.getHeight()
						&& !player.squashed) {
					player.takeDamage((byte) 10);
					// Marking the mine as spent also stops it from being drawn in this frame.
					mines[k][0] = -1;
				} else {
					// A world y marks the top of the image, so the screen y is frame height - (y -
					// offsetY); for example, 320 - (100 - 40) = 260.
					graphics.drawImage(mineImage, mines[k][0] - offsetX,
							frameBuffer.getHeight() - (mines[k][1] - offsetY), Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int k = 0; k < powerUps.length; k++) {
			if (powerUps[k][0] != -1 && Math.abs(player.getX() - powerUps[k][1]) <= viewWidth
					&& Math.abs(player.getY() - powerUps[k][2]) <= viewHeight) {
				// The pickup box is fixed: the player's x must lie within 15 pixels to the right
				// of the item, and the point 5 pixels above the sprite's bottom must lie within 10
				// pixels below the item's y.
				if (player.getX() >= powerUps[k][1] && player.getX() <= powerUps[k][1] + 15
						&& player.getY() - player.getSprite().getHeight() + 5 <= powerUps[k][2]
						&& player.getY() - player.getSprite().getHeight() + 5 >= powerUps[k][2] - 10) {
					// Any other type is still marked as collected, but without an effect.
					if (powerUps[k][0] == 1) {
						player.increaseHits();
					}
					powerUps[k][0] = -1;
				} else {
					try {
						graphics.drawImage(itemImage, powerUps[k][1] - offsetX,
								frameBuffer.getHeight() - (powerUps[k][2] - offsetY), Graphics.TOP | Graphics.LEFT);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Directions 3, 4 and 5 move right and 0, 1 and 7 move left; a shot with any other
		// direction is dropped at once.
		for (int k = 0; k < projectiles.size(); k++) {
			Projectile shot = (Projectile) projectiles.elementAt(k);
			if (shot.getDirection() != 0 && shot.getDirection() != 1 && shot.getDirection() != 7) {
				if (shot.getDirection() != 3 && shot.getDirection() != 4 && shot.getDirection() != 5) {
					// Stepping k back after each removal makes the next element, which shifts into
					// slot k, get checked instead of skipped.
					projectiles.removeElementAt(k);
					k--;
				} else {
					// Shots with an image are drawn as sprites. Shots without one are 3-pixel red
					// lines that may also hit enemies or turrets through hitsTarget.
					if (shot.getImage() != null) {
						if (shot.getDirection() != 4 && shot.getDirection() != 3) {
							// The range test keeps a shot only while its squared distance from its
							// start is at most (viewWidth/2) squared; for example, viewWidth 240
							// gives 14400, so a shot is dropped after 120 pixels.
							if (shot.getDirection() == 5
									&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
									+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
									<= viewWidth / 2 * (viewWidth / 2)
									&& isPassable(shot.getX() + shot.getImage().getWidth(),
											shot.getY() - shot.getImage().getHeight())) {
								graphics.drawImage(shot.getImage(), shot.getX() - offsetX,
										frameBuffer.getHeight() - (shot.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
							} else {
								projectiles.removeElementAt(k);
								k--;
							}
						} else if (isPassable(shot.getX() + shot.getImage().getWidth(), shot.getY())
								&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
								+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
								<= viewWidth / 2 * (viewWidth / 2)) {
							graphics.drawImage(shot.getImage(), shot.getX() - offsetX,
									frameBuffer.getHeight() - (shot.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
						} else {
							projectiles.removeElementAt(k);
							k--;
						}
					} else if (!hitsTarget(shot) && isPassable(shot.getX() + 3, shot.getY())
							&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
							+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
							<= viewWidth / 2 * (viewWidth / 2)) {
						graphics.setColor(255, 0, 0);
						if (shot.getDirection() == 3) {
							graphics.drawLine(shot.getX() + 3 - offsetX, frameBuffer.getHeight() - (shot.getY() + 3 - offsetY),
									shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
						} else if (shot.getDirection() == 4) {
							graphics.drawLine(shot.getX() + 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
									shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
						} else if (shot.getDirection() == 5) {
							graphics.drawLine(shot.getX() + 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - 3 - offsetY),
									shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
						}
					} else {
						projectiles.removeElementAt(k);
						k--;
					}
					// Each step is per frame: direction 4 moves +5 in x, 3 moves (+2, +2), and 5
					// moves (+2, -2).
					if (shot.getDirection() == 4) {
						shot.setX(shot.getX() + 5);
					} else if (shot.getDirection() == 3) {
						shot.setX(shot.getX() + 2);
						shot.setY(shot.getY() + 2);
					} else if (shot.getDirection() == 5) {
						shot.setX(shot.getX() + 2);
						shot.setY(shot.getY() - 2);
					}
				}
			} else {
				if (shot.getImage() != null) {
					if (shot.getDirection() != 0 && shot.getDirection() != 1) {
						if (shot.getDirection() == 7) {
							if (isPassable(shot.getX(), shot.getY() - shot.getImage().getHeight())
									&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
									+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
									<= viewWidth / 2 * (viewWidth / 2)) {
								graphics.drawImage(shot.getImage(), shot.getX() - offsetX,
										frameBuffer.getHeight() - (shot.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
							} else {
								projectiles.removeElementAt(k);
								k--;
							}
						} else {
							projectiles.removeElementAt(k);
						}
					} else if (isPassable(shot.getX(), shot.getY())
							&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
							+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
							<= viewWidth / 2 * (viewWidth / 2)) {
						graphics.drawImage(shot.getImage(), shot.getX() - offsetX,
								frameBuffer.getHeight() - (shot.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
					} else {
						projectiles.removeElementAt(k);
						k--;
					}
				} else if (!hitsTarget(shot) && isPassable(shot.getX(), shot.getY())
						&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
						+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
						<= viewWidth / 2 * (viewWidth / 2)) {
					graphics.setColor(255, 0, 0);
					if (shot.getDirection() == 0) {
						graphics.drawLine(shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
								shot.getX() - 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
					} else if (shot.getDirection() == 1) {
						graphics.drawLine(shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
								shot.getX() - 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - 3 - offsetY));
					} else if (shot.getDirection() == 7) {
						graphics.drawLine(shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
								shot.getX() - 3 - offsetX, frameBuffer.getHeight() - (shot.getY() + 3 - offsetY));
					}
				} else {
					projectiles.removeElementAt(k);
					k--;
				}
				// Direction 0 moves -5 in x, 1 moves (-2, +2), and the remaining case, 7, moves
				// (-2, -2).
				if (shot.getDirection() == 0) {
					shot.setX(shot.getX() - 5);
				} else if (shot.getDirection() == 1) {
					shot.setX(shot.getX() - 2);
					shot.setY(shot.getY() + 2);
				} else {
					shot.setX(shot.getX() - 2);
					shot.setY(shot.getY() - 2);
				}
			}
		}
		// Enemy shots move 5 pixels per frame, left for direction 0 and right for direction 4;
		// both ends of the 3-pixel line must be passable, and hitsPlayer applies the damage on
		// contact.
		for (int k = 0; k < enemyShots.size(); k++) {
			Projectile shot = (Projectile) enemyShots.elementAt(k);
			if (shot.getDirection() == 0) {
				if (!hitsPlayer(shot) && isPassable(shot.getX(), shot.getY()) && isPassable(shot.getX() + 3, shot.getY())
						&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
						+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
						<= viewWidth / 2 * (viewWidth / 2)) {
					graphics.drawLine(shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
							shot.getX() - 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
					shot.setX(shot.getX() - 5);
				} else {
					enemyShots.removeElementAt(k);
					k--;
				}
			} else if (shot.getDirection() == 4) {
				if (!hitsPlayer(shot) && isPassable(shot.getX(), shot.getY()) && isPassable(shot.getX() + 3, shot.getY())
						&& (shot.getStartX() - shot.getX()) * (shot.getStartX() - shot.getX())
						+ (shot.getStartY() - shot.getY()) * (shot.getStartY() - shot.getY())
						<= viewWidth / 2 * (viewWidth / 2)) {
					graphics.drawLine(shot.getX() + 3 - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY),
							shot.getX() - offsetX, frameBuffer.getHeight() - (shot.getY() - offsetY));
					shot.setX(shot.getX() + 5);
				} else {
					enemyShots.removeElementAt(k);
					k--;
				}
			}
		}
		// 磁贴4为存档点，经过后变为5并记录复活位置；磁贴6和21为终点
		if (tileAt(player.getX() + player.getSprite().getWidth() / 2,
				player.getY() - player.getSprite().getHeight() / 2) == 4) {
			// Rewriting the tile under the player's centre to 5 makes each checkpoint save only
			// once.
			tiles[tiles.length - (player.getY() - player.getSprite().getHeight() / 2) / tileHeight - 1]
					[(player.getX() + player.getSprite().getWidth() / 2) / tileWidth] = 5;
			// The saved x snaps to the tile's left edge plus 1; for example, x 70 with 16-pixel
			// tiles gives 65.
			savedX = player.getX() / tileWidth * tileWidth + 1;
			if (player.state != 1) {
				savedY = player.getY() / tileHeight * tileHeight + 5;
			} else {
				// In state 1, the standing image's height minus the current sprite height is added
				// before snapping, so the saved y is based on the standing sprite's height.
				savedY = (player.getY() + Images.stand[0].getHeight() - player.getSprite().getHeight())
						/ tileHeight * tileHeight + 5;
			}
		} else if (tileAt(player.getX() + player.getSprite().getWidth() / 2,
				player.getY() - player.getSprite().getHeight() / 2) == 6) {
			// Nothing in this class clears the flag; callers read it through isLevelComplete.
			levelComplete = true;
		} else if (tileAt(player.getX() + player.getSprite().getWidth() / 2,
				player.getY() - player.getSprite().getHeight() / 2) == 21) {
			levelComplete = true;
		}
		// On a pinned axis, the player is placed against the tile grid origin (startCol *
		// tileWidth or startRow * tileHeight) instead of the offset, so it lines up with the
		// frozen tiles.
		if (!clampedX && !clampedY) {
			graphics.drawImage(player.getSprite(), player.getX() - offsetX,
					frameBuffer.getHeight() - (player.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
		} else if (clampedX && !clampedY) {
			graphics.drawImage(player.getSprite(), player.getX() - startCol * tileWidth,
					frameBuffer.getHeight() - (player.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
		} else if (clampedY && !clampedX) {
			graphics.drawImage(player.getSprite(), player.getX() - offsetX,
					frameBuffer.getHeight() - (player.getY() - startRow * tileHeight), Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(player.getSprite(), player.getX() - startCol * tileWidth,
					frameBuffer.getHeight() - (player.getY() - startRow * tileHeight), Graphics.TOP | Graphics.LEFT);
		}
		// Turrets and enemies are updated only while near the player, so those farther off stay
		// frozen.
		for (int k = 0; k < turrets.size(); k++) {
			Turret turret = (Turret) turrets.elementAt(k);
			if (Math.abs(player.getY() - turret.getY()) <= viewHeight && Math.abs(player.getX() - turret.getX()) <= viewWidth) {
				// update runs only inside this range check, so turrets outside it are neither
				// updated nor drawn.
				turret.update();
				graphics.drawImage(turret.getImage(), turret.getX() - offsetX,
						frameBuffer.getHeight() - (turret.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
			}
		}
		for (int k = 0; k < enemies.size(); k++) {
			MovingEnemy enemy = (MovingEnemy) enemies.elementAt(k);
			// Each chain tests the start point first and the current position second, so an enemy
			// is updated and drawn at most once per frame.
			if (enemy.isIdle()) {
				// An enemy is active if the player is near its start point or near the far end
				// of its travel range. The far end lies to the left when the enemy moves left
				// and to the right otherwise. Note that || binds looser than &&, so the range test
				// ignores the y distance.
				if (Math.abs(player.getY() - enemy.getY()) <= viewHeight
						&& Math.abs(player.getX() - enemy.getStartX()) <= viewWidth
						|| Math.abs(player.getX() - (enemy.getStartX() - enemy.getSpeed())) <= viewWidth) {
					enemy.update();
					graphics.drawImage(enemy.getImage(), enemy.getX() - offsetX,
							frameBuffer.getHeight() - (enemy.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
				} else if (Math.abs(player.getY() - enemy.getY()) <= viewHeight
						&& Math.abs(player.getX() - enemy.getX()) <= viewWidth
						|| Math.abs(player.getX() - (enemy.getX() - enemy.getSpeed())) <= viewWidth) {
					enemy.update();
					graphics.drawImage(enemy.getImage(), enemy.getX() - offsetX,
							frameBuffer.getHeight() - (enemy.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
				}
			} else if (Math.abs(player.getY() - enemy.getY()) <= viewHeight
					&& Math.abs(player.getX() - enemy.getStartX()) <= viewWidth
					|| Math.abs(player.getX() - (enemy.getStartX() + enemy.getSpeed())) <= viewWidth) {
				enemy.update();
				graphics.drawImage(enemy.getImage(), enemy.getX() - offsetX,
						frameBuffer.getHeight() - (enemy.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
			} else if (Math.abs(player.getY() - enemy.getY()) <= viewHeight
					&& Math.abs(player.getX() - enemy.getX()) <= viewWidth
					|| Math.abs(player.getX() - (enemy.getX() + enemy.getSpeed())) <= viewWidth) {
				enemy.update();
				graphics.drawImage(enemy.getImage(), enemy.getX() - offsetX,
						frameBuffer.getHeight() - (enemy.getY() - offsetY), Graphics.TOP | Graphics.LEFT);
			}
		}
		// Clearing both lists while the player is squashed leaves no shots in flight.
		if (player.squashed) {
			enemyShots.removeAllElements();
			projectiles.removeAllElements();
		}
		return frameBuffer;
	}

	// 敌人子弹是否击中玩家
	public boolean hitsPlayer(Projectile shot) {
		// The shot counts as inside vertically when its y lies between the player's top (y) and
		// bottom (y - height).
		if (shot.getY() <= player.getY() && shot.getY() >= player.getY() - player.getSprite().getHeight()) {
			// Only direction 4 (tested at its front tip x + 3) and direction 0 (tested at x) can
			// hit; each hit deals 1 damage and reports true.
			if (shot.getDirection() == 4) {
				if (shot.getX() + 3 >= player.getX() && shot.getX() + 3 <= player.getX() + player.getSprite().getWidth()) {
					player.takeDamage((byte) 1);
					return true;
				}
			} else if (shot.getDirection() == 0 && shot.getX() >= player.getX()
					&& shot.getX() <= player.getX() + player.getSprite().getWidth()) {
				player.takeDamage((byte) 1);
				return true;
			}
		}
		return false;
	}

	// 玩家子弹是否击中敌人或炮塔，被摧毁的对象会被移除
	public boolean hitsTarget(Projectile shot) {
		// Enemies are checked before turrets, and the first hit returns, so one shot damages at
		// most one target; only directions 4 and 0 can hit.
		for (int k = 0; k < enemies.size(); k++) {
			MovingEnemy enemy = (MovingEnemy) enemies.elementAt(k);
			if (shot.getY() <= enemy.getY() && shot.getY() >= enemy.getY() - enemy.getImage().getHeight()) {
				if (shot.getDirection() == 4) {
					if (shot.getX() + 3 >= enemy.getX() && shot.getX() + 3 <= enemy.getX() + enemy.getImage().getWidth()) {
						// The second argument is 0 for a rightward shot and 1 for a leftward one.
						enemy.hit((byte) 1, (byte) 0);
						if (enemy.isDestroyed()) {
							// Destroyed enemies are removed here, so render and
							// removeAdjacentEnemies stop seeing them.
							enemies.removeElementAt(k);
							k--;
						}
						return true;
					}
				} else if (shot.getDirection() == 0 && shot.getX() >= enemy.getX()
						&& shot.getX() <= enemy.getX() + enemy.getImage().getWidth()) {
					enemy.hit((byte) 1, (byte) 1);
					if (enemy.isDestroyed()) {
						enemies.removeElementAt(k);
						k--;
					}
					return true;
				}
			}
		}
		for (int k = 0; k < turrets.size(); k++) {
			Turret turret = (Turret) turrets.elementAt(k);
			if (shot.getY() <= turret.getY() && shot.getY() >= turret.getY() - turret.getImage().getHeight()) {
				if (shot.getDirection() == 4) {
					if (shot.getX() + 3 >= turret.getX() && shot.getX() + 3 <= turret.getX() + turret.getImage().getWidth()) {
						turret.hit((byte) 1);
						if (turret.isDestroyed()) {
							turrets.removeElementAt(k);
							k--;
						}
						return true;
					}
				} else if (shot.getDirection() == 0 && shot.getX() >= turret.getX()
						&& shot.getX() <= turret.getX() + turret.getImage().getWidth()) {
					turret.hit((byte) 1);
					if (turret.isDestroyed()) {
						turrets.removeElementAt(k);
						k--;
					}
					return true;
				}
			}
		}
		return false;
	}

	// 该像素位置的磁贴不是固定磁贴时返回 true
	public boolean isPassable(int x, int y) {
		// Example: x 35 and y 20 with 16-pixel tiles give col 2 and row 1, which reads
		// tiles[tiles.length - 2][2].
		int col = x / tileWidth;
		int row = y / tileHeight;
		// A point outside the map counts as solid.
		if (x < 0 || y < 0 || col >= tiles[0].length || row >= tiles.length) {
			return false;
		}
		byte tile = tiles[tiles.length - row - 1][col];
		for (int k = 0; k < solidTileIds.length; k++) {
			if (solidTileIds[k] == tile) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Raw tile id at a pixel point, under the same bottom-up rule as isPassable. The point must lie
	 * inside the map.
	 */
	public byte tileAt(int x, int y) {
		// There is no bounds check, so a point outside the map throws
		// ArrayIndexOutOfBoundsException.
		int col = x / tileWidth;
		int row = y / tileHeight;
		return tiles[tiles.length - row - 1][col];
	}

	public void addEnemyShot(int x, int y, int direction) {
		// Enemy shots get no image here; render draws every enemy shot as a line.
		Projectile shot = new Projectile(x, y, direction, 0, null, null);
		enemyShots.addElement(shot);
	}

	public void fire(int type) {
		// With weapon 0, the shot starts at the sprite's centre and uses the facing offset as its
		// direction, which render treats as 0 for left and 4 for right; any other weapon calls
		// strike instead.
		if (player.getWeapon() == 0) {
			Projectile shot = new Projectile(player.getX() + player.getSprite().getWidth() / 2,
					player.getY() - player.getSprite().getHeight() / 2, player.getFacingOffset(), type, null, null);
			projectiles.addElement(shot);
		} else {
			player.strike();
		}
	}

	// 复位所有敌人并把玩家放回存档点
	public void respawn() {
		// Each enemy gets back its start x, its initial speed and its start travel value; turrets,
		// mines, power-ups and shots are left as they are.
		for (int k = 0; k < enemies.size(); k++) {
			((MovingEnemy) enemies.elementAt(k)).setX(((MovingEnemy) enemies.elementAt(k)).getStartX());
			((MovingEnemy) enemies.elementAt(k)).setSpeed(((MovingEnemy) enemies.elementAt(k)).initialSpeed);
			((MovingEnemy) enemies.elementAt(k)).setTravel(((MovingEnemy) enemies.elementAt(k)).getStartX());
		}
		// The checkpoint position is set after reset runs.
		player.reset();
		player.setX(savedX);
		player.setY(savedY);
	}

	public boolean isLevelComplete() {
		return levelComplete;
	}

	// 移除玩家面向一侧与玩家重叠的敌人
	public void removeAdjacentEnemies() {
		for (int k = 0; k < enemies.size(); k++) {
			// Facing 0 removes an enemy whose right edge lies in [x, x + width) of the player;
			// facing 4 removes one whose left edge lies strictly inside (x, x + width). Any other
			// facing removes nothing.
			if (player.getFacingOffset() == 0) {
				MovingEnemy enemy = (MovingEnemy) enemies.elementAt(k);
				// The player's mid-height must also fall within the enemy's vertical span, from
				// its y down to y - image height.
				if (enemy.getX() + enemy.getImage().getWidth() >= player.getX()
						&& enemy.getX() + enemy.getImage().getWidth() < player.getX() + player.getSprite().getWidth()
						&& player.getY() - player.getSprite().getHeight() / 2 <= enemy.getY()
						&& player.getY() - player.getSprite().getHeight() / 2 >= enemy.getY() - enemy.getImage().getHeight()) {
					enemies.removeElementAt(k);
					k--;
				}
			} else if (player.getFacingOffset() == 4) {
				MovingEnemy enemy = (MovingEnemy) enemies.elementAt(k);
				if (enemy.getX() < player.getX() + player.getSprite().getWidth() && enemy.getX() > player.getX()
						&& player.getY() - player.getSprite().getHeight() / 2 <= enemy.getY()
						&& player.getY() - player.getSprite().getHeight() / 2 >= enemy.getY() - enemy.getImage().getHeight()) {
					enemies.removeElementAt(k);
					k--;
				}
			}
		}
	}
}
