package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private String[] mainMenuItems;
    private boolean destroyed;
    public static boolean battleOver;
    private Sprite focusSprite;
    private Equipment[] areas;
    public static int cursorIndex;
    public static boolean menuVisible;
    public static int[] selectionIds;
    private ScrollText upperScroll;
    private ScrollText lowerScroll;
    public static Resources secondDisplay;
    public static Resources mainDisplay;
    private Image[] frameImages;
    private int playTime;
    public static int gameTick;
    private static int pendingKey;
    public static int stepCount;
    private static int battleTurn;
    private static int frameTicks;
    private static int[] columnValues;
    private static int[] rowValues;
    public static String playerName;
    public static int viewX;
    public static int viewY;
    private int experience;
    private int menuIndex;
    private int animFrame;
    private static int comboScore;
    public static int pageIndex;
    private int[] levels;
    private int battleDelay;
    private boolean updating;
    public static boolean allowMenu;
    public static boolean newGameFlag;
    public static boolean playerControl;
    private boolean hasWon;
    private boolean isBattleOver;
    private static boolean[] keyHeld;
    private static boolean[] flags;
    private static boolean keyPending;
    public static byte screenState;
    private byte rank;
    private byte listLength;
    public static byte[] moraleBar;
    private String playerName2;
    public static int questIndex;
    private String[] menuItemsA;
    private String[] levelUpLines;
    private boolean hasSave;
    private static String[] tipTexts;
    private Image logoImage;
    private Image backgroundImage;
    public static short[][] itemStats;
    private static short[][] armorStats;
    public static Vector partyList;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean inputLocked;
    public static boolean battleRunning;
    public static int stateCounter;
    static boolean battleActive2;
    static int[] attackBuff;
    static int[] expValues;
    static int[] defenseBuff;
    public static byte[] classIds;
    public static int gold;
    static byte[][] equipGrid;
    private static byte[] equipIndexes;
    static int[] itemCounts;
    private static byte[] shopItemIds;
    private static int[] spawnList;
    public static long[] expProgress;
    public static long[] expThreshold;
    public static long[] nextExp;
    public static int[] levels2;
    public static int[] currentHp;
    public static int[] maxHp;
    public static int[] currentMp;
    public static int[] attack;
    public static int[] atkStat;
    public static int[] agility;
    public static int[] defStat;
    public static int[] luck;
    private static byte[][] skillMap;
    public static byte[][] itemGrid;
    private static int dragX;
    private static int dragY;
    private MessageBox messageBox;
    private int blockSize;
    private long endTime;
    private static long elapsedTime;
    private byte magic = 2;
    private int splashTick;
    private int splashLength;
    private static int initLevel;

    private void refreshUnits() {
        for (int i = 1; i < ScriptRunner.sprites.size(); i++) {
            Sprite sprite = (Sprite) ScriptRunner.sprites.elementAt(i);
            if (ScriptRunner.isVisible(sprite) && !sprite.unactive && sprite.ready) {
                if (!sprite.unactive) {
                    setSpriteFrame(sprite, 1);
                }
                updateSprite(sprite);
            }
        }
    }

    public final void run() {
        if (initLevel < 1) {
            // Fixed-rate loop until the splash time has elapsed, then start the game
            while (elapsedTime < this.endTime) {
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    this.emptyHook();
                    this.repaint();
                    this.serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - startTime);
                    if (frameTime < blockSize) {
                        try {
                            Thread.sleep((long) (this.blockSize - frameTime));
                        } catch (Exception e) {
                        }
                        elapsedTime += (long) this.blockSize;
                    } else {
                        elapsedTime += (long) this.blockSize;
                    }
                } else {
                    continue;
                }
            }
            this.incrementLevel();
            try {
                this.startGame();
            } catch (Exception e2) {
            }
        } else {
            while (!destroyed) {
                try {
                    if (keyPending) {
                        handleKey(pendingKey);
                        keyPending = false;
                    }
                    if (updating) {
                        long startTime2 = System.currentTimeMillis();
                        frameTicks++;
                        if (this.upperScroll != null) {
                            this.upperScroll.reset();
                        }
                        if (this.lowerScroll != null) {
                            this.lowerScroll.reset();
                        }
                        if (screenState < -1 || screenState >= 100) {
                            switch (screenState) {
                                case 100:
                                    stateCounter++;
                                    if (stateCounter == 10) {
                                        this.logoImage = null;
                                        this.logoImage = DrawUtil.loadImage("/logo/logo2.png");
                                        break;
                                    } else if (stateCounter == 20) {
                                        this.logoImage = null;
                                        this.logoImage = DrawUtil.loadImage("/logo/logo3.png");
                                        break;
                                    } else if (stateCounter == 30) {
                                        stateCounter = 0;
                                        loadTitleScreen();
                                        break;
                                    }
                                    break;
                                case 110:
                                    stateCounter++;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            GameState.actor.step();
                            stateCounter++;
                            switch (screenState) {
                                case 8:
                                case 9:
                                    if (animFrame++ > 3) {
                                        animFrame = 0;
                                    }
                                    break;
                                case 10:
                                    comboScore += 150;
                                    break;
                                case 11:
                                    if (dragX > 0) {
                                        dragX = dragX;
                                        GameState.stage = GameState.stage;
                                    }
                                    if (dragX < 0) {
                                        dragX = dragX;
                                        GameState.stage = GameState.stage;
                                    }
                                    if (dragY > 0) {
                                        dragY = dragY;
                                        GameState.step = GameState.step;
                                    }
                                    if (dragY < 0) {
                                        dragY = dragY;
                                        GameState.step = GameState.step;
                                    }
                                    if (dragX == 0 && dragY == 0) {
                                        inputLocked = false;
                                        ScriptRunner.state = 1;
                                        screenState = 18;
                                    }
                                    refreshUnits();
                                    break;
                                case 18:
                                    if (battleActive2) {
                                        // Play scripted moves until each slot's duration runs out
                                        Sprite[] spriteArr = new Sprite[ScriptRunner.slots.length];
                                        for (int i = 0; i < ScriptRunner.slots.length; i++) {
                                            if (ScriptRunner.slots[i].tick++ <= ScriptRunner.slots[i].duration) {
                                                playerControl = false;
                                                if (ScriptRunner.slots[i].actorId == 0 && !ScriptRunner.slots[i].fixedFacing) {
                                                    movePlayer(ScriptRunner.slots[i].direction);
                                                } else {
                                                    spriteArr[i] = GameState.actor.getActor(ScriptRunner.slots[i].actorId);
                                                    spriteArr[i].turn(ScriptRunner.slots[i].direction);
                                                    if (GameState.actor.canMoveTo(spriteArr[i])) {
                                                        spriteArr[i].ready = true;
                                                        setSpriteFrame(spriteArr[i], spriteArr[i].animState);
                                                        spriteArr[i].ready = false;
                                                    }
                                                    if (!ScriptRunner.slots[i].fixedFacing) {
                                                        spriteArr[i].setFacing(ScriptRunner.slots[i].direction);
                                                    }
                                                }
                                            } else {
                                                playerControl = allowMenu;
                                                battleActive2 = false;
                                                ScriptRunner.state = 1;
                                                ScriptRunner.slots[i].actorId = -1;
                                            }
                                        }
                                    } else {
                                        if (upPressed) {
                                            movePlayer(-1);
                                        } else if (rightPressed) {
                                            movePlayer(2);
                                        } else if (leftPressed) {
                                            movePlayer(-2);
                                        } else if (downPressed) {
                                            movePlayer(1);
                                        }
                                    }
                                    refreshUnits();
                                    for (int i = 1; i < partyList.size(); i++) {
                                        Sprite member = (Sprite) partyList.elementAt(i);
                                        member.x = GameState.table[i << 1][0];
                                        member.y = GameState.table[i << 1][1];
                                        member.animState = (byte) GameState.table[i << 1][2];
                                        updateSprite(member);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (battleRunning && screenState != 16) {
                                this.updateBattle();
                            }
                            if (isBattleOver) {
                                this.releaseCaches();
                                if (this.hasWon) {
                                    inputLocked = true;
                                    if (this.levelUpLines != null) {
                                        if (battleDelay == 20) {
                                            this.messageBox = createMenu(this.menuItemsA);
                                        } else if (battleDelay == 10) {
                                            this.messageBox = createMenu(this.levelUpLines);
                                        }
                                    } else if (battleDelay == 10) {
                                        this.messageBox = createMenu(this.menuItemsA);
                                    }
                                } else if (battleDelay == 10) {
                                    String[] lines = new String[1];
                                    lines[0] = "\u6218\u6597\u5931\u8d25";
                                    this.messageBox = createMenu(lines);
                                }
                                if (battleDelay == 0) {
                                    changeState(29);
                                }
                                battleDelay--;
                            }
                        }
                        this.repaint();
                        this.serviceRepaints();
                        long currentTimeMillis = System.currentTimeMillis() - startTime2;
                        if (currentTimeMillis < 150) {
                            try {
                                Thread.sleep(150 - currentTimeMillis);
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            if (GameState.soundPlayer != null) {
                GameState.soundPlayer.release();
                GameState.soundPlayer = null;
            }
            CondorHeroMidlet.instance.destroyApp(true);
            CondorHeroMidlet.instance.notifyDestroyed();
            CondorHeroMidlet.instance = null;
        }
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(textColor);
        g.drawString(text, x, y, DrawUtil.anchor);
    }

    private void drawTitleScreen(Graphics g) {
        GameText.font.stringWidth(mainMenuItems[this.menuIndex]);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 176, 220);
        Graphics graphics = g;
        // Mirrored vertical gradient from both screen edges towards the centre
        for (int i = 0; i <= 88; i++) {
            graphics.setColor(82 + i * 69 / 88, 137 + i * 65 / 88, 178 + i * 35 / 88);
            graphics.drawLine(i, 0, i, 220);
            graphics.drawLine(176 - i, 0, 176 - i, 220);
        }
        g.drawImage(this.backgroundImage, 88, 110, 3);
        g.setColor(16413704);
        char[] charArray = mainMenuItems[this.menuIndex].toCharArray();
        for (int i2 = 0; i2 < charArray.length; i2++) {
            drawOutlinedText(g, new String(charArray, i2, 1), 132, 73 + (GameText.fontHeight * i2), 3168142, 16413704);
        }
    }

    private String[] helpTexts;
    private int scrollOffset;
    private int scrollTick;

    private void drawHelpScreen(Graphics g) {
        if (this.helpTexts == null) {
            this.helpTexts = DrawUtil.wrapText(GameText.texts[(this.menuIndex - 2)], 156);
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        int lines = 9;
        int remaining = this.helpTexts.length - this.scrollOffset;
        if (remaining < 9) {
            lines = remaining;
        }
        g.setColor(16777215);
        for (int i = 0; i < lines; i++) {
            g.drawString(this.helpTexts[i + this.scrollOffset], 10, 10 + (i * 20), 0);
        }
        g.setColor(16711680);
        g.drawString("\u8fd4\u56de", 174, 218, 40);
        this.scrollTick++;
        if (this.scrollTick > 10) {
            this.scrollTick = 0;
            this.scrollOffset++;
            if (this.scrollOffset == this.helpTexts.length - 2) {
                this.scrollOffset = 0;
            }
        }
    }

    private void handleKeyAction(int key) {
        if (key == 7 || key == -11) {
            helpTexts = null;
            scrollOffset = 0;
            scrollTick = 0;
            System.gc();
            screenState = 110;
        }
    }

    private static void saveMusicSetting() {
        try {
            RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
            rms.setRecord(1, moraleBar, 0, moraleBar.length);
            rms.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void handleMusicOption(int key) {
        if (key == 6 || key == 5 || key == 53) {
            try {
                RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
                if (rms.getNumRecords() > 0) {
                    moraleBar = rms.getRecord(1);
                    if (moraleBar[0] == 0) {
                        moraleBar[0] = 50;
                    }
                    saveMusicSetting();
                } else {
                    moraleBar[0] = 50;
                    rms.addRecord(moraleBar, 0, moraleBar.length);
                }
                rms.closeRecordStore();
            } catch (Exception e) {
                DrawUtil.printException(e);
            }
            stateCounter = 0;
            loadTitleScreen();
        } else if (key == 7) {
            try {
                RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
                if (rms.getNumRecords() > 0) {
                    moraleBar[0] = 0;
                    saveMusicSetting();
                } else {
                    moraleBar[0] = 0;
                    rms.addRecord(moraleBar, 0, moraleBar.length);
                }
                rms.closeRecordStore();
            } catch (Exception e2) {
                DrawUtil.printException(e2);
            }
            stateCounter = 0;
            loadTitleScreen();
        }
    }

    // Resets all party state; when loading, restores it from the save slot's record store
    private void initGame(boolean newGame, int slot) {
        newGameFlag = newGame;
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
        battleTurn = 0;
        adImage = null;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        GameState.menu = new Sprite(0, 0);
        GameState.menu.unactive = true;
        for (int i = 0; i < 3; i++) {
            expProgress[i] = 0;
            expThreshold[i] = 0;
            nextExp[i] = 0;
            levels2[i] = 1;
            currentHp[i] = itemStats[i][2];
            maxHp[i] = currentHp[i];
            currentMp[i] = itemStats[i][3];
            attack[i] = currentMp[i];
            atkStat[i] = itemStats[i][4];
            agility[i] = itemStats[i][5];
            defStat[i] = itemStats[i][7];
            luck[i] = itemStats[i][8];
            levels[i] = i;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 20; j++) {
                itemGrid[i][j] = -1;
            }
            classIds[i] = -1;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 20; j++) {
                skillMap[i][j] = 0;
            }
        }
        skillMap[0][0] = 1;
        skillMap[0][3] = 1;
        skillMap[1][0] = 1;
        skillMap[1][4] = 1;
        skillMap[1][7] = 1;
        skillMap[2][2] = 1;
        skillMap[2][5] = 1;
        for (int i = 0; i < 3; i++) {
            attackBuff[i] = 0;
            expValues[i] = 0;
            defenseBuff[i] = 0;
        }
        int count = 0;
        for (int i = 15; i < armorStats.length; i++) {
            if (armorStats[i][4] == 0) {
                shopItemIds[count++] = (byte) i;
            }
        }
        if (count > 0) {
            spawnList = new int[count];
            for (int i = 0; i < count; i++) {
                spawnList[i] = shopItemIds[i];
            }
        }
        adImage = mainDisplay.getImage("/ad.png");
        GameState.step = 0;
        GameState.stage = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                equipGrid[i][j] = -1;
            }
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            equipIndexes[i] = -1;
        }
        ScriptRunner.lines = new Vector(90);
        for (int i = 0; i < ScriptRunner.varValues.length; i++) {
            ScriptRunner.varValues[i] = 0;
        }
        ScriptRunner.state = 1;
        GameState.actor.step();
        if (!newGame) {
            ScriptRunner.load(mainDisplay, "/start.s");
            gold = 800;
            ScriptRunner.setVariable("money", gold);
            return;
        }
        try {
            RecordStore rms = RecordStore.openRecordStore("sd2S" + slot, true);
            if (rms.getNumRecords() <= 0) {
                ScriptRunner.state = 1;
                rms.closeRecordStore();
                return;
            }
            ScriptRunner.state = 0;
            ScriptRunner.lines.removeAllElements();
            ScriptRunner.stopIndex = 0;
            System.gc();
            separator = " ";
            byte[] rsData = rms.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(rsData);
            DataInputStream dis = new DataInputStream(bais);
            short varCount = dis.readShort();
            for (int i = 0; i < varCount; i++) {
                ScriptRunner.varValues[i] = dis.readInt();
            }
            GameState.stage = dis.readShort();
            GameState.step = dis.readShort();
            GameState.menu.x = dis.readShort();
            GameState.menu.y = dis.readShort();
            GameState.menu.offsetX = dis.readShort();
            GameState.menu.offsetY = dis.readShort();
            GameState.menu.animState = dis.readByte();
            listLength = dis.readByte();
            for (int i = 0; i < listLength; i++) {
                playerName = dis.readUTF();
            }
            savedX = GameState.stage;
            savedY = GameState.step;
            byte[] heroNameBytes = new byte[dis.readByte()];
            dis.read(heroNameBytes);
            heroName = new String(heroNameBytes);
            byte[] chapterBytes = new byte[dis.readByte()];
            dis.read(chapterBytes);
            String lastSceneName = new String(chapterBytes);
            gold = dis.readInt();
            ScriptRunner.setVariable("money", gold);
            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = dis.readInt();
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    equipGrid[i][j] = dis.readByte();
                }
                for (int j = 0; j < 20; j++) {
                    itemGrid[i][j] = dis.readByte();
                }
                for (int j = 0; j < 20; j++) {
                    skillMap[i][j] = dis.readByte();
                }
                levels[i] = dis.readByte();
                classIds[i] = dis.readByte();
                expProgress[i] = dis.readLong();
                expThreshold[i] = dis.readLong();
                nextExp[i] = dis.readLong();
                levels2[i] = dis.readByte();
                currentHp[i] = dis.readInt();
                maxHp[i] = dis.readInt();
                currentMp[i] = dis.readInt();
                attack[i] = dis.readInt();
                atkStat[i] = dis.readInt();
                agility[i] = dis.readInt();
                defStat[i] = dis.readInt();
                luck[i] = dis.readInt();
                for (int j = 0; j < 16; j++) {
                    GameState.table[j][i] = dis.readShort();
                }
            }
            GameState.stage = dis.readInt();
            GameState.step = dis.readInt();
            battleTurn = dis.readInt();
            for (int i = 0; i < flags.length; i++) {
                flags[i] = dis.readBoolean();
            }
            playerName2 = dis.readUTF();
            System.out.println(new StringBuffer().append("LoadRecord = ").append(playerName2).toString());
            experience = dis.readInt();
            rank = dis.readByte();
            hasSave = dis.readBoolean();
            playTime = dis.readInt();
            ScriptRunner.curPlot = dis.readUTF();
            int historyCount = dis.readInt();
            ScriptRunner.visitedPlots = new Vector();
            for (int i = 0; i < historyCount; i++) {
                ScriptRunner.visitedPlots.addElement(dis.readUTF());
            }
            savedMapX = GameState.menu.x;
            savedMapY = GameState.menu.y;
            savedWidth = GameState.menu.offsetX;
            savedHeight = GameState.menu.offsetY;
            savedDirection = GameState.menu.animState;
            ScriptRunner.lineIndex = 0;
            ScriptRunner.lines.addElement(new StringBuffer().append('\u001d').append(heroName).toString());
            ScriptRunner.lines.addElement(new StringBuffer().append('\u0006').append(lastSceneName).toString());
            dis.close();
            rms.closeRecordStore();
            ScriptRunner.shiftHistory();
            System.gc();
            ScriptRunner.state = 1;
        } catch (Exception e) {
        }
    }

    private static Image adImage;
    public static String heroName;
    public static String separator;
    public static int savedX;
    public static int savedY;
    public static int savedMapX;
    public static int savedMapY;
    public static int savedWidth;
    public static int savedHeight;
    public static byte savedDirection;

}
