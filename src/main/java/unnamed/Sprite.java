/*
 * A game actor whose stats are read in a fixed order from the GameCanvas.spriteStats row for its
 * type. Types below 3 and type 32 draw one 20×40 cell of a walking sheet: animState picks the row,
 * and nextFlipState steps through the columns while the actor is animating. Other types draw their
 * whole image. move and moveBounded change the position. turn and setFacing set animState and
 * stepDir. containsPoint hit-tests a rectangle relative to x, y. draw compares the current
 * position with the one from the previous draw to advance frameTick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int spriteType;
	public boolean movable;
	public boolean active, targeted;
	public boolean hidden = false;
	boolean hitPending;
	public boolean dead, inParty = false;
	int x, y;
	private int lastX, lastY;
	/**
	 * Tracked only by moveBounded, which checks them against 0 and 176 or 220 before stepping.
	 */
	int offsetX, offsetY;
	private int readPos; 
	int id; 
	String spriteName, imageName;
	public Image image;

	public int wantedDir;

	/**
	 * setFacing keeps stepDir equal to -animState.
	 */
	public byte stepDir, animState;

	int hp;
	int mp, speed;
	int attackPower, defense;
	int width, height, stepSize, maxHp;
	int bumpScript;
	int hitX, hitY, hitW, hitH;
	int frameTick;
	private int frameWidth = 0;
	private int frameHeight = 0;
	public String label;


	/**
	 * animState 6 matches none of the four sheet rows, so walking-sheet sprites stay invisible
	 * until setFacing is called.
	 */
	public final void reset() {
		offsetY = 0;
		offsetX = 0;
		y = 0;
		x = 0;
		animState = 6;
		active = true;
		movable = true;
	}

	/**
	 * Each call consumes one entry, so the order of calls in the constructor defines the row
	 * layout.
	 */
	private int nextStat() {
		return GameCanvas.spriteStats[spriteType][readPos++];
	}

	/**
	 * The constructor reads 17 entries and skips entries 0, 1, 5 and 6, so each row needs at least
	 * 17 values. When battleFlag is -1 no image is loaded and draw shows nothing.
	 */
	public Sprite(int typeIdx, int id) {
		this.spriteType = typeIdx;
		this.spriteName = GameCanvas.spriteNameList[this.spriteType];
		this.readPos = 0;
		this.id = id;
		nextStat();
		nextStat();
		this.hp = nextStat(); 
		this.mp = nextStat();
		this.speed = nextStat();
		nextStat();
		nextStat();
		this.attackPower = nextStat(); 
		this.defense = nextStat(); 
		this.width = nextStat(); 
		this.height = nextStat(); 
		this.bumpScript = nextStat();
		this.stepSize = nextStat();
		System.out.println("//----------stepSize = " + stepSize);
		this.hitX = nextStat();
		this.hitY = nextStat();
		this.hitW = nextStat();
		this.hitH = nextStat();
		this.imageName = GameCanvas.imageBaseNames[this.spriteType];
		if (GameCanvas.battleFlag != -1) {
			this.image = DrawUtil.loadImage("/" + this.imageName + ".png");
		}
		this.reset();
	}


	/**
	 * effectImage is a strip of 10 frames, and its cell size is cached on the first call. Effect
	 * frame n draws cell n - 1 at +8, -19 from the sprite, only when this type matches effectType.
	 */
	public final void drawEffect(Graphics g, int offsetX, int offsetY) {
		if (frameWidth == 0) {
			frameWidth = GameCanvas.effectImage.getWidth() / 10;
			frameHeight = GameCanvas.effectImage.getHeight();
		}
		if (spriteType == GameCanvas.effectType) {
			if (GameCanvas.effectFrame > 0) {
				DrawUtil.drawImageFrame(g, GameCanvas.effectImage,
						(GameCanvas.effectFrame - 1) * frameWidth, 0, frameWidth, frameHeight, 0,
						x + offsetX + 8, y + offsetY - 19);
			}
		}
	}

	/**
	 * frameTick grows by 150 whenever the sprite moved since the last draw and wraps after 9999.
	 * Animation happens when the party is walking, when a script slot controls this type, or when
	 * slot 0 has zero duration for party types 1 to 3.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY) {
		if (hidden) {
			return;
		}
		if (frameTick > 9999) {
			frameTick = 0;
		}
		if (lastX != x || lastY != y) {
			frameTick += 150;
		}
		this.hitPending = false;
		boolean animate = false;
		if (GameState.walking && this.inParty) {
			animate = true;
		}
		if (GameCanvas.scriptedMove) {
			int idx = 0;
			boolean scripted = false;
			while (true) {
				if (idx >= ScriptRunner.slots.length) {
					break;
				}
				if (spriteType == ScriptRunner.slots[idx].actorType) {
					scripted = true;
					break;
				}
				idx++;
			}
			if (scripted) {
				animate = true;
			}
		}
		if (GameCanvas.scriptedMove && ScriptRunner.slots[0].duration == 0 && (spriteType == 1
				|| spriteType == 2 || spriteType == 3) && this.inParty) {
			animate = true;
		}
		// Any screen state other than 18 disables animation and also clears the global walking
		// flag.
		if (GameCanvas.screenState != 18) {
			animate = false;
			GameState.walking = false;
		}
		// Sheet rows by animState: 1 uses y 0, -1 uses 40, -2 uses 80 and 2 uses 120. When idle,
		// column 0 is drawn and flipState is set to 1, so the next animated frame is also column
		// 0.
		if ((this.image != null) && (spriteType < 3 || spriteType == 32)) {
			if (this.animState == 1) {
				if (animate) {
					DrawUtil.drawImageClipped(g, this.image, 20 * nextFlipState(), 0, 20, 40, x
							+ offsetX, y + offsetY);
				} else {
					this.flipState = 1;
					DrawUtil.drawImageClipped(g, this.image, 0, 0, 20, 40, x + offsetX, y + offsetY);
				}
			} else if (this.animState == -1) {
				if (animate) {
					DrawUtil.drawImageClipped(g, this.image, 20 * nextFlipState(), 40, 20, 40, x
							+ offsetX, y + offsetY);
				} else {
					this.flipState = 1;
					DrawUtil.drawImageClipped(g, this.image, 0, 40, 20, 40, x + offsetX, y
							+ offsetY);
				}
			} else if (this.animState == -2) {
				if (animate) {
					DrawUtil.drawImageClipped(g, this.image, 20 * nextFlipState(), 80, 20, 40, x
							+ offsetX, y + offsetY);
				} else {
					this.flipState = 1;
					DrawUtil.drawImageClipped(g, this.image, 0, 80, 20, 40, x + offsetX, y
							+ offsetY);
				}
			} else if (this.animState == 2) {
				if (animate) {
					DrawUtil.drawImageClipped(g, this.image, 20 * nextFlipState(), 120, 20, 40, x
							+ offsetX, y + offsetY);
				} else {
					this.flipState = 1;
					DrawUtil.drawImageClipped(g, this.image, 0, 120, 20, 40, x + offsetX, y
							+ offsetY);
				}
			}
		} else if (this.image != null && spriteType >= 3) {
			// MIDP treats anchor 0 as TOP | LEFT.
			g.drawImage(this.image, x + offsetX, y + offsetY, 0);
		}
		lastX = x;
		lastY = y;
	}

	private int flipState = 0;
	private boolean flipToggle = true;

	/**
	 * Starting from 0, successive calls give 1, 0, 2, 0, 1, so the sheet needs three 20 px
	 * columns.
	 */
	private int nextFlipState() {
		if (flipState == 0) {
			if (flipToggle) {
				flipState = 1;
			} else {
				flipState = 2;
			}
			flipToggle = !flipToggle;
		} else {
			flipState = 0;
		}
		return flipState;
	}


	/**
	 * offsetX and offsetY are used here as absolute coordinates, not added to x and y. The marker
	 * is hidden during any attack, cast or damage-number display.
	 */
	public final void drawMarker(Graphics g, int offsetX, int offsetY) {
		if (this.targeted && !GameCanvas.heroAttacking && !GameCanvas.showingHeroNumbers
				&& !GameCanvas.enemyAttacking && !GameCanvas.enemyCasting && !GameCanvas.showingEnemyNumbers) {
			g.drawImage(GameCanvas.markerImage, offsetX + GameCanvas.markerImage.getWidth(), offsetY
					- GameCanvas.markerImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
	}




	/**
	 * Both edges are inclusive, so the area is hitW + 1 by hitH + 1 pixels. An inactive sprite
	 * never hits.
	 */
	public final boolean containsPoint(int touchX, int touchY) {
		if (this.active) {
			if (touchX >= x + hitX && touchY >= y + hitY && touchX <= x + hitX + hitW && touchY <= y
					+ hitY + hitH) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}


	/**
	 * -2 and 2 move along x and -1 and 1 along y. Any other value only increments frameTick.
	 */
	public final void move(int dir) {
		frameTick++;
		switch (dir) {
		case -2:
			x -= stepSize;
			break;
		case -1:
			y -= stepSize;
			break;
		case 1:
			y += stepSize;
			break;
		case 2:
			x += stepSize;
			break;
		}
	}


	/**
	 * The bound is checked before stepping, so an offsetX of 174 with stepSize 4 ends at 178.
	 */
	public final void moveBounded(int dir, int clipLeft, int clipTop, int clipRight, int clipBottom) {
		switch (dir) {
		case -2:
			if (offsetX > 0) {
				offsetX -= stepSize;
				move(dir);
			}
			break;
		case -1:
			if (offsetY > 0) {
				offsetY -= stepSize;
				move(dir);
			}
			break;
		case 1:
			if (offsetY < 220) {
				offsetY += stepSize;
				move(dir);
			}
			break;
		case 2:
			if (offsetX < 176) {
				offsetX += stepSize;
				move(dir);
			}
			break;
		}
	}


	/**
	 * Calls setFacing with the negated direction, for example dir -2 gives setFacing(2).
	 */
	public final void turn(int dir) {
		switch (dir) {
		case -2:
			setFacing(2);
			break;
		case -1:
			setFacing(1);
			break;
		case 1:
			setFacing(-1);
			break;
		case 2:
			setFacing(-2);
			break;
		}
	}


	/**
	 * Values other than the four handled ones leave both fields unchanged.
	 */
	public final void setFacing(int dir) {
		switch (dir) {
		case -2:
			this.animState = -2;
			this.stepDir = 2;
			break;
		case -1:
			this.animState = -1;
			this.stepDir = 1;
			break;
		case 1:
			this.animState = 1;
			this.stepDir = -1;
			break;
		case 2:
			this.animState = 2;
			this.stepDir = -2;
			break;
		}
	}


	/**
	 * draw also clears this flag on every call.
	 */
	public final void clearPending() {
		hitPending = false;
	}
}
