package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	private boolean active;
	public static boolean enabled;
	private String[] menuLabels;
	private Sprite partner;
	private Animation[] animations;
	private Animation[] effects;
	private String[] texts;
	private static String caption;
	public static int goNext;
	// 防止重复计算绕行方向
	private boolean leftHeld;
	public static boolean battleOver;
	private int moveDir;
	public static int[] levelCounts;
	private ScrollText textBox;
	private ScrollText bottomOverlay;
	private Thread gameThread;
	public static ResourcePack mainDisplay;
	public static ResourcePack assetLoader;
	public static byte frameDelay;
	private Image[] images;
	public static int friend;
	public static int stage;
	public static int screenWidth;
	public static int screenHeight;
	private static int[] animeSpeed;
	private static int[] hero;
	private static int[] npcId;
	private static int[][] stageOrder;
	public static int extraUnits;
	private int shopMode;
	public static int turn;
	private int skillCoolDown;
	private static int baseAttack;
	private static int pendingAction;
	public static int tid;
	private int maxRoll;
	private int battleMode;
	private int reinforcements;
	private int maxTurns;
	private int maxRounds;
	public static int fleeCount;
	public static int phase;
	private int[] markers;
	private int[] offsets;
	private int moveSteps;
	private static int attackerIndex;
	private static int targetIndex;
	private int[] counters;
	public static boolean encounterOn;
	private boolean trackTarget;
	public static boolean eventFlag;
	private boolean enemyTurn;
	public static boolean encounterReady;
	public static byte screenState;
	private byte cursorIndex;
	public static byte[] soundLevels;
	public static String titleMusicPath;
	private static String victoryMusicPath;
	public static String defeatMusicPath;
	public static int tabMax;
	public static String Keywords;
	private static final String[] volumeLabel;
	private static String[] battleMenuItems;
	private static String[] optionLabels;
	private static String[] skillNames;
	private static String[] itemNames;
	private static String[] altItemNames;
	public static Image salesmanImage;
	private static short[][] armorStats;
	private int heroDamage;
	private int enemyHP;
	private boolean cansee;
	private int attackFlags;
	public static boolean heroActing;
	private static boolean goEating;
	public static boolean cosmos;
	public static boolean over;
	public static boolean battleActive2;
	public static boolean addPlayer;
	public static byte nextScreen;
	public static Vector partyList;
	private static Sprite[] friends;
	private static Sprite[] gameMap;
	private int damageRise;
	public static int initialStage;
	private int lastTileIndex;
	public static String statusText;
	public static String[] equipment;
	static boolean forceFollow;
	public static int money;
	static int[] itemCount;
	private static int[] displayQuantities;
	private static byte[] itemIndexes;
	private static int[] shopPrices;
	public static int[] heroLevels;
	public static int[] currentHp;
	public static int[] maxHp;
	public static int[] currentMp;
	public static int[] attack;
	public static int[] atkStat;
	public static int[] defStat;
	public static int[] luck;
	public static int eventBase;
	public static int eventRange;
	public static int pauseFrames;
	private ItemGrid itemMenu;
	private ItemGrid helpMenu;
	private ItemGrid mainMenu;
	private ItemGrid confirmMenu;
	private ItemGrid itemMenu2;
	private ItemGrid itemActionMenu;
	public static ItemGrid activeMenu;
	private Image[] enemyImages;
	private Image[][] unitSprites;
	public Controller controller;

	private void drawMenuItems(Graphics graphics) {
		int rowHeight = GameText.fontHeight + 1;
		int panelHeight = (rowHeight + 3) * 5 + 10;
		int itemTextY = (220 - panelHeight >> 1) + 5;

		graphics.setColor(0x847257);
		graphics.fillRect(28, 220 - panelHeight >> 1, 120, panelHeight);
		drawRectFrame(graphics, 28, 220 - panelHeight >> 1, 120, panelHeight);

		for (int index = 0; index < 5; ++index) {
			graphics.setColor(0x4c2827);
			graphics.fillRect(50, itemTextY + index * (rowHeight + 3), 76, rowHeight);
			graphics.setColor(0);

			if (index == this.cursorIndex) {
				graphics.setColor(0xfcf39a);
			}

			graphics.drawRect(50, itemTextY + index * (rowHeight + 3), 76, rowHeight);
			graphics.setColor(0xfcf39a);
			graphics.drawString(this.menuLabels[index], 88, itemTextY + index * (rowHeight + 3) + 2, 17);
		}
	}

	private void drawMainScreen(Graphics graphics) {

		if (frameDelay <= 5) {
			++frameDelay;
		}
		if (screenState != 35 && screenState != 33 || nextScreen != 110) {
			fillBox(graphics, 0, 0, screenWidth - 1, screenHeight - 1, 0);
		} 
		else {
			drawBox(graphics, 0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("返回", 174, 218, 40);
		}
		if (frameDelay <= 5) {
			return;
		}
		if (nextScreen == 110) {
			return;
		}
		if (this.itemActionMenu != null) {
			this.itemActionMenu.paint(graphics);
			graphics.setColor(0xffffff);
			graphics.drawString("返回", 174, 218, 40);
		}
	}

	private static void drawOutlinedNumber(Graphics graphics, int value, int x, int y, int color) {
		graphics.setColor(0);
		graphics.drawString(value + "", x, y, 20);

		graphics.setColor(color);
		graphics.drawString(value + "", x - 1, y - 1, 20);
	}

	private void drawUnitBars(Graphics graphics) {
		for (int index = 0; index < friends.length; ++index) {
			graphics.setColor(0);
			graphics.fillRect(140, animeSpeed[index] - 5, 22, 5);

			graphics.setColor(0);
			graphics.fillRect(141, animeSpeed[index] - 4, 20, 1);
			graphics.setColor(65280);
			graphics.fillRect(141, animeSpeed[index] - 4, (currentHp[index] * 20) / maxHp[index], 1);

			graphics.setColor(0);
			graphics.fillRect(141, animeSpeed[index] - 2, 20, 1);
			graphics.setColor(255);
			graphics.fillRect(141, animeSpeed[index] - 2, (currentMp[index] * 20) / attack[index], 1);

			if (friends[index].dead) {
				graphics.drawImage(this.unitSprites[index][2], 141, animeSpeed[index], 0);
			} else if (hero[0] == index && (heroActing || goEating) && !this.enemyTurn) {
				graphics.drawImage(this.unitSprites[index][1], 141 - 30, animeSpeed[index], 0);
			} else {
				graphics.drawImage(this.unitSprites[index][0], 141, animeSpeed[index], 0);
			}
		}

		for (int index = 0; index < gameMap.length; ++index) {
			if (!gameMap[index].dead) {
				graphics.setColor(0);
				graphics.fillRect(4, animeSpeed[index] - 3, 22, 3);

				graphics.setColor(0);
				graphics.fillRect(4 + 1, animeSpeed[index] - 2, 20, 1);
				graphics.setColor(65280);
				graphics.fillRect(4 + 1, animeSpeed[index] - 2, (gameMap[index].maxHp * 20) / gameMap[index].baseFrame, 1);

				if (npcId[0] == index && (over || battleActive2)) {
					graphics.drawImage(this.enemyImages[index], 5 + 20, animeSpeed[index], 0);
				} else {
					graphics.drawImage(this.enemyImages[index], 5, animeSpeed[index], 0);
				}
			}
		}

		for (int playerIndex = 0; playerIndex < friends.length; ++playerIndex) {
			friends[playerIndex].drawShadow(graphics, 141, animeSpeed[playerIndex]);
		}
		for (int enemyIndex = 0; enemyIndex < gameMap.length; ++enemyIndex) {
			if (!gameMap[enemyIndex].dead) {
				gameMap[enemyIndex].drawShadow(graphics, 5, animeSpeed[enemyIndex]);
			}
		}

		graphics.setFont(GameText.font);
		int playerDamageColor = 0xff0000;
		int enemyDamageColor = 0xa5de19;

		if (addPlayer) {
			Sprite[] defenders = gameMap;
			int originX = 5;
			int color = playerDamageColor;

			if (this.enemyTurn) {
				defenders = friends;
				originX = 136;
				color = enemyDamageColor;
			}
			if (this.cansee) {
				if (getBits(this.attackFlags, 4) == 2) {
					for (int index = 0; index < defenders.length; ++index) {
						if (!defenders[index].dead) {
							drawOutlinedNumber(graphics, this.enemyHP, originX - 3, animeSpeed[index] - 3 - this.damageRise * 3, color);
						}
					}
					return;
				}
				drawOutlinedNumber(graphics, this.enemyHP, originX - 3, animeSpeed[attackerIndex] - 3 - this.damageRise * 3, color);
				return;
			}

			drawOutlinedNumber(graphics, this.enemyHP, 2, animeSpeed[attackerIndex] - 3 - this.damageRise * 3, color);
			return;
		}
		if (cosmos) {
			for (int playerIndex = 0; playerIndex < friends.length; ++playerIndex) {
				if (!friends[playerIndex].dead) {
					if (this.trackTarget) {
						targetIndex = playerIndex;
					}
					drawOutlinedNumber(graphics, this.heroDamage, 138, animeSpeed[targetIndex] - 3 - this.damageRise * 3, playerDamageColor);
				}
			}
		}
	}

	private void moveCursor(int direction) {
		GameState.menu.turn(direction);
		int centerX = GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2;
		int centerY = GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2;

		switch (direction) {
		case -2:
			if ((centerX -= GameState.menu.stepSize) <= 0) {
				centerX = GameState.menu.stepSize / 2;
			}
			break;
		case -1:
			if ((centerY -= GameState.menu.stepSize) <= 0) {
				centerY = GameState.menu.stepSize / 2;
			}
			break;
		case 1:
			if ((centerY += GameState.menu.stepSize) >= GameState.map.mapHeight) {
				centerY = GameState.map.mapHeight - GameState.menu.stepSize / 2;
			}
			break;
		case 2:
			if ((centerX += GameState.menu.stepSize) >= GameState.map.mapWidth) {
				centerX = GameState.map.mapWidth - GameState.menu.stepSize / 2;
			}
			break;
		default:
			break;
		}

		int targetTile = ScriptRunner.tileIndex(centerX, centerY);
		String eventName = GameState.map.getLabel(targetTile);
		if (lastTileIndex != targetTile && ScriptRunner.state == 0 && eventName != null) {
			ScriptRunner.load(mainDisplay, "/" + eventName);
			ScriptRunner.state = 1;
		}
		battleOver = false;
		lastTileIndex = targetTile;

		GameState.menu.tileIndex = direction;
		this.moveSteps = 0;
		GameState.menu.turn(GameState.menu.stepDir);
		if (GameState.actor.canMoveTo(GameState.menu)) {
			leftHeld = false;
			GameState.actor.movePlayer(GameState.menu.stepDir);
			++this.moveSteps;
			initialStage = -1;
			GameState.menu.setFacing(GameState.menu.tileIndex);
		} else {
			if (eventName == null && !battleOver) {
				if (!leftHeld) {
					// 前方受阻时，检查两侧是否可以绕行
					int slideDir;
					if (GameState.menu.animState != 1 && GameState.menu.animState != -1) {
						if (GameState.menu.animState != 2 && GameState.menu.animState != -2) {
							slideDir = 0;
						} else {
							boolean aheadUp = GameState.map.isWalkable(
									(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 + (GameState.menu.animState == -2 ? 16 : -16))
											/ GameState.map.tileWidth,
									(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 - 16) / GameState.map.tileHeight);
							boolean aheadDown = GameState.map.isWalkable(
									(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 + (GameState.menu.animState == -2 ? 16 : -16))
											/ GameState.map.tileWidth,
									(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 + 16) / GameState.map.tileHeight);
							boolean hereUp = GameState.map.isWalkable(
									(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2) / GameState.map.tileWidth,
									(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 - 16) / GameState.map.tileHeight);
							boolean hereDown = GameState.map.isWalkable(
									(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2) / GameState.map.tileWidth,
									(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 + 16) / GameState.map.tileHeight);
							slideDir = aheadUp && hereUp ? -1 : aheadDown && hereDown ? 1 : 0;
						}
					} else {
						boolean aheadLeft = GameState.map.isWalkable(
								(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 - 16) / GameState.map.tileWidth,
								(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 - (GameState.menu.animState == 1 ? 16 : -16))
										/ GameState.map.tileHeight);
						boolean aheadRight = GameState.map.isWalkable(
								(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 + 16) / GameState.map.tileWidth,
								(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2 - (GameState.menu.animState == 1 ? 16 : -16))
										/ GameState.map.tileHeight);
						boolean hereLeft = GameState.map.isWalkable(
								(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 - 16) / GameState.map.tileWidth,
								(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2) / GameState.map.tileHeight);
						boolean hereRight = GameState.map.isWalkable(
								(GameState.menu.x + GameState.menu.hitX + GameState.menu.hitW / 2 + 16) / GameState.map.tileWidth,
								(GameState.menu.y + GameState.menu.hitY + GameState.menu.hitH / 2) / GameState.map.tileHeight);
						slideDir = aheadLeft && hereLeft ? -2 : aheadRight && hereRight ? 2 : 0;
					}
					moveDir = slideDir;
					leftHeld = true;
				}
			} else {
				moveDir = 0;
			}
			if (moveDir == 0) {
				GameState.flag = false;
				GameState.menu.setFacing(GameState.menu.tileIndex);
			} else {
				if (moveDir == 2) {
					GameState.menu.animState = -2;
				} else if (moveDir == -2) {
					GameState.menu.animState = 2;
				} else if (moveDir == 1) {
					GameState.menu.animState = -1;
				} else if (moveDir == -1) {
					GameState.menu.animState = 1;
				}
				if (GameState.actor.canMoveTo(GameState.menu)) {
					GameState.actor.movePlayer(moveDir);
				} else {
					GameState.flag = false;
				}

				GameState.menu.setFacing(moveDir);
			}
		}

		if (GameState.flag || forceFollow) {
			for (int index = GameState.table.length - 1; index > 0; --index) {
				GameState.table[index][0] = GameState.table[index - 1][0];
				GameState.table[index][1] = GameState.table[index - 1][1];
				GameState.table[index][2] = GameState.table[index - 1][2];
			}
			GameState.table[0][0] = GameState.menu.x;
			GameState.table[0][1] = GameState.menu.y;
			GameState.table[0][2] = GameState.menu.animState;

		}

		for (int index = 1; index < partyList.size(); ++index) {
			Sprite follower = (Sprite) ScriptRunner.sprites.elementAt(index);
			if (GameState.actor.canMoveTo(follower)) {
				moveUnit(follower, follower.stepDir);
			} else {
				turnRandomly(follower, 1);
			}
		}

		if (GameState.flag) {
			pauseFrames++;
		}
		if (eventName == null && encounterOn && encounterReady && pauseFrames > eventBase + skillCoolDown) {
			skillCoolDown = GameState.random.nextInt() % eventRange;
			ScriptRunner.startBattle(0);
		}
	}

	private void updateVolumeLabel() {
		volumeLabel[0] = "音量：";
		((ItemGrid) null).items[0] = volumeLabel[0] + soundLevels[0];
	}

	private static void turnRandomly(Sprite unit, int preferredDir) {
		if (unit.spriteType < 3) {
			return;
		}

		int direction = 0;
		GameState.random.nextInt();
		direction = GameState.random.nextInt() % 3;

		switch (direction) {
		case -2:
			unit.setFacing(-2);
			return;
		case -1:
			unit.setFacing(-1);
			return;
		case 1:
			unit.setFacing(1);
			return;
		case 2:
			unit.setFacing(2);
			break;
		default:
			break;
		}
	}

	private static void moveUnit(Sprite unit, byte direction) {
		if (unit.variant == 0) {
			switch (direction) {
			case 1:
				unit.offsetY -= unit.stepSize;
				break;
			case -1:
				unit.offsetY += unit.stepSize;
				break;
			case 2:
				unit.offsetX -= unit.stepSize;
				break;
			case -2:
				unit.offsetX += unit.stepSize;
				break;
			}
		}
		if (unit.ready && unit.active) {
			switch (direction) {
			case 1:
				unit.y -= unit.stepSize;
				break;
			case -1:
				unit.y += unit.stepSize;
				break;
			case 2:
				unit.x -= unit.stepSize;
				break;
			case -2:
				unit.x += unit.stepSize;
				break;
			}
			unit.frameTick++;
		}
	}

	public final void createTextBox(String text, int position) {
		if (position == 0) {
			this.textBox = new ScrollText(text, 120, 40, 3, GameText.font, true);
		} else if (position == 1) {
			this.textBox = new ScrollText(text, 120, 100, 3, GameText.font, false);
		} else if (position == 2) {
			this.textBox = new ScrollText(text, 100, 70, 3, GameText.font, false);
		} else if (position == 3) {
			this.bottomOverlay = new ScrollText(text, 120, 170, 3, GameText.font, true);
		}
	}

	public final void handleSceneChange(int sceneType) {
		if (sceneType != 0 && sceneType != 1) {
			resetState();

			if (GameState.actor.getActor(initialStage).ready) {
				if (GameState.actor.getActor(initialStage).animState == GameState.menu.animState) {
					GameState.actor.getActor(initialStage).turn(GameState.menu.animState);
				} else {
					GameState.actor.getActor(initialStage).setFacing(GameState.menu.animState);
				}
			}

			ScriptRunner.state = 0;
			screenState = 18;
			return;
		}

		this.itemMenu = null;
		this.helpMenu = null;
		this.mainMenu = null;
		this.confirmMenu = null;
		this.itemMenu2 = null;
		this.itemActionMenu = null;
		Keywords = null;
		salesmanImage = null;
		GameState.menu.image = null;
		MapCache.cacheImage = null;
		for (int imageIndex = 0; imageIndex < GameState.map.tileImages.length; ++imageIndex) {
			GameState.map.tileImages[imageIndex] = null;
		}
		GameState.map = null;
		System.gc();
		if (sceneType == 0) {
			loadTitleScreen();
		}
		returnToMainState();
		ScriptRunner.clearSprites();
		ScriptRunner.lines.removeAllElements();
		// 使可以正常读取
		ScriptRunner.lineIndex = 0;
		statusText = " ";
	}

	private static void addGold(int amount) {
		money += amount;
		ScriptRunner.setVariable("money", money);
	}

	private static void createActiveMenu() {
		activeMenu = new ItemGrid(battleMenuItems, 10, 90, 1, 1, 20);
		activeMenu.cellWidth = 36;
		activeMenu.cellHeight = 19;
		activeMenu.visible = false;
		activeMenu.originX = 8;
		activeMenu.tabMode = true;

	}

	public static void addStatBonus(int heroIndex, int itemIndex, int direction) {
		if (itemIndex >= 0 && itemIndex < itemCount.length && heroLevels[heroIndex] >= armorStats[itemIndex][6]) {
			maxHp[heroIndex] += direction * armorStats[itemIndex][7];
			attack[heroIndex] += direction * armorStats[itemIndex][8];
			defStat[heroIndex] += direction * armorStats[itemIndex][9];
			luck[heroIndex] += direction * armorStats[itemIndex][10];
			atkStat[heroIndex] += direction * armorStats[itemIndex][11];
			if (currentHp[heroIndex] > maxHp[heroIndex]) {
				currentHp[heroIndex] = maxHp[heroIndex];
			}
			if (currentMp[heroIndex] > attack[heroIndex]) {
				currentMp[heroIndex] = attack[heroIndex];
			}
		}
	}

	public final void loadBattleData(String str, int line) {
		tid = GameState.actor.getIntArg(str, line);
		titleMusicPath = GameState.actor.getArg(str, line + 1);
		victoryMusicPath = GameState.actor.getArg(str, line + 2);
		defeatMusicPath = GameState.actor.getArg(str, line + 3);
		extraUnits = GameState.actor.getIntArg(str, line + 4);
		fleeCount = GameState.actor.getIntArg(str, line + 5);
		pendingAction = GameState.actor.getIntArg(str, line + 6);
		baseAttack = GameState.actor.getIntArg(str, line + 7);
		this.maxRoll = GameState.actor.getIntArg(str, line + 8);
		this.battleMode = GameState.actor.getIntArg(str, line + 9);
		this.reinforcements = GameState.actor.getIntArg(str, line + 10);
		this.maxTurns = GameState.actor.getIntArg(str, line + 11);
		this.maxRounds = GameState.actor.getIntArg(str, line + 12);
	}

	private static Image loadImage(String filename) {
		try {
			return Image.createImage(filename);
		}

		catch (Exception ex) {
			System.out.println("readImage()," + "path:" + filename);
			ex.printStackTrace();
			return Image.createImage(2, 2);
		}
	}

	private void buildShopList() {

		int totalItems = 0;
		String[] menuItems = null;
		int i;
		if (this.shopMode == 0) {
			for (i = 0; i < levelCounts.length; i++) {
				itemIndexes[i] = (byte) levelCounts[i];
				shopPrices[i] = getArmorValue(levelCounts[i],5);
				totalItems++;
			}
		}
		else {
			loadDataTables();

			for (i = 0; i < armorStats.length; i++) {
				if (displayQuantities[i] > 0) {
					itemIndexes[totalItems] = (byte) i;
					shopPrices[totalItems] = getArmorValue(i,5) / 2;
					totalItems++;
				}
			}
		}
		if (totalItems > 0) {
			menuItems = new String[totalItems];
			for (i = 0; i < totalItems; i++) {
				if (this.shopMode == 1) {
					menuItems[i] = equipment[itemIndexes[i]] + "×" + displayQuantities[itemIndexes[i]] + " / "
							+ shopPrices[i] + "文";
				} else {
					menuItems[i] = equipment[itemIndexes[i]] + " / " + shopPrices[i] + "文";
				}
			}
		}

			if (menuItems == null) {
				this.mainMenu = null;
				screenState = 18;
				ScriptRunner.showMessage("没有任何物品");

				return;
			}

			this.confirmMenu = new ItemGrid(menuItems, 0, 25, 4, 1, 110);
			this.confirmMenu.centerHorizontally();
			screenState = 112;

	}

	private void buildTextMenu() {
		String[] menuItems;

		if (this.shopMode == 0) {
			menuItems = new String[itemNames.length];
			for (int i = 0; i < itemNames.length; i++) {
				menuItems[i] = itemNames[i];
			}
		} else {
			menuItems = new String[altItemNames.length];
			for (int i = 0; i < altItemNames.length; i++) {
				menuItems[i] = altItemNames[i];
			}
		}

		this.itemMenu2 = new ItemGrid(menuItems, 0, 40, 3, 1, 78);
		this.itemMenu2.centerHorizontally();
		screenState = 111;
	}

	public final void buildSkillMenu() // 得到显示技能数据
	{
		String[] menuItems = new String[skillNames.length];
		for (int i = 0; i < skillNames.length; i++) {
			menuItems[i] = skillNames[i];
		}
		this.mainMenu = new ItemGrid(menuItems, 0, 40, 2, 1, 78);
		this.mainMenu.centerHorizontally();

		screenState = 109;

	}

	private static void drawRectFrame(Graphics g, int startX, int startY, int width, int height) {
		g.setColor(0xfcf39a);
		g.drawRect(startX, startY, width, height);
	}

	public static void drawBox(Graphics g, int x, int y, int width, int height)//画框
	{
		DrawUtil.fillBlackRect(g, 0, x, y, width, height);
		g.setColor(0xfef295);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);

	}

	private static int getArmorValue(int row, int column) {
		return armorStats[row][column];
	}
}
