package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean isLoaded;
    private boolean destroyed;
    public static boolean paused;
    private Sprite currentSprite;
    private int selectedIndex;
    private Equipment[] effects;
    private Equipment[] areas;
    private String[] labels;
    private static String logText;
    public static int stageIndex;
    private int barWidth;
    private int scrollOffset2;
    public static int[] unitIds;
    private ScrollText introText;
    private ScrollText bottomOverlay;
    public static byte frameDelay;
    private Image[] iconImages;
    public static int sceneId;
    public static int screenWidth;
    public static int canvasHeight;
    public static int canvasWidth;
    public static int difficulty;
    private static int[] activeUnitIds;
    private static int[] enemyIds;
    private int blinkTimer;
    private static int[] cachedIds;
    public static int[] selectedHeroIds;
    public static int stage;
    public static int step;
    private int maxRoll;
    private int turnsTaken;
    private int maxRounds;
    private static int roundCounter;
    public static int fleeCount;
    public static int selectedUnit;
    private int lastTarget;
    private int turnPhase;
    private int lastQueueIndex;
    private int lastActiveIndex;
    private static int activeUnit;
    private static int attackTarget;
    private int[] aliveIdx;
    private int[] itemPrices;
    private boolean hintShown;
    private boolean battleEnded;
    public static byte screenState;
    public static String titleMusicPath;
    private static String victoryMusicPath;
    public static String defeatMusicPath;
    public static int pageCount;
    public static String hintText;
    public static String bottomBarText;
    private String[] nameList;
    public static String[] menuItems;
    private Image logoImage;
    private static Image[] menuImages;
    public static Image titleImage;
    public static int spriteCount;
    public static Image[] spriteImages;
    public static int[] spriteX;
    public static int[] spriteY;
    public static int[] spriteFrames;
    public static int[] spriteDirs;
    private int currentMode;
    private static boolean keepTurn;
    public static boolean isItemUsed;
    public static byte nextScreen;
    static int battleFlag;
    public static Vector partyList;
    private static Sprite[] playerUnits;
    private static Sprite[] enemyUnits;
    public static boolean inputLocked;
    private int eventStep;
    public static boolean isMapSelect;
    public static String[] itemNameList;
    private static String[] itemDescriptions;
    private static String[] statusNames;
    private static int bgColor;
    private static int itemTextColor;
    public static int gold;
    private int currentMember;
    static byte[][] equipGrid;
    private static byte[] equipIndexes;
    public static long[] expProgress;
    public static long[] expThreshold;
    public static int[] levels2;
    public static int[] currentHp;
    public static int[] maxHp;
    public static int[] currentMp;
    public static int[] attack;
    public static int[] atkStat;
    public static int[] defStat;
    public static int[] luck;
    public static byte[][] itemGrid;
    private ItemGrid optionsMenu;
    private ItemGrid helpMenu;
    private ItemGrid mainMenu;
    private ItemGrid confirmMenu;
    private ItemGrid buyOrSellMenu;
    private ItemGrid statusMenu;
    private ItemGrid itemActionMenu;
    public static ItemGrid activeMenu;
    private ItemGrid equipMenu;
    private ItemGrid confirmMenu2;
    private ItemGrid equipMenu2;
    private ItemGrid itemMenuList;
    private ItemGrid skillMenu;
    private ItemGrid currentDialog;
    private ItemGrid shopPanel;
    private ItemGrid armorMenu;
    private ItemGrid confirmPanel;
    public BattleEvent battleEvent;
    private static String[] checkStrings;
    private int checkIndex = 0;
    private Image splash;
    private long startTime;
    private static int initLevel;

    private void releaseCaches() {
        skillMenu = null;
        itemMenuList = null;
        statusMenu = null;
        activeMenu = null;
        System.gc();
    }

    public static void log(String messageContent) {
    }

    private void resetState() {
        for (int i = 0; i < enemyUnits.length; i++) {
            String name = enemyUnits[i].imageName;
        }
        GameState.flag = false;
        battleEnded = false;
        inputLocked = false;
        titleMusicPath = null;
        defeatMusicPath = null;
        victoryMusicPath = null;
        menuImages[0] = null;
        titleImage = null;
        currentDialog = null;
        activeMenu = null;
        skillMenu = null;
        activeUnitIds = null;
        enemyIds = null;
        aliveIdx = null;
        itemPrices = null;
        nameList = null;
        enemyUnits = null;
        playerUnits = null;
        lastTarget = -1;
        lastQueueIndex = -1;
        lastActiveIndex = -1;
        activeUnit = -1;
        attackTarget = -1;
        turnsTaken = 0;
        roundCounter = 0;
        pageCount = -1;
        maxRoll = 0;
        maxRounds = -1;
        battleFlag = 0;
        fleeCount = 0;
        currentMode = -1;
        selectedIndex = 0;
        selectedHeroIds[0] = -1;
        selectedHeroIds[1] = -1;
        selectedHeroIds[2] = -1;
        System.gc();
        for (int i2 = 0; i2 < partyList.size(); i2++) {
            ((Sprite) partyList.elementAt(i2)).image = DrawUtil.loadImage("/" + ((Sprite) partyList.elementAt(i2)).imageName + ".png");
        }
        ScriptRunner.state = 1;
        System.gc();
        TileMap.firstInstance = true;
        eventStep = 0;
    }

    private static void trimCounts() {
        int count = 0;
        for (int i = 0; i < partyList.size(); i++) {
            int i2 = ((Sprite) partyList.elementAt(i)).spriteType;
            if (currentHp[i2] <= 0) {
                currentHp[i2] = 0;
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (initLevel < 1) {
            // decode one pending string per frame while the splash is shown
            if (checkIndex < 20) {
                checkStrings[checkIndex] = decodeString(checkStrings[checkIndex]);
                checkIndex++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splash != null) {
                graphics.drawImage(splash, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
        graphics.setFont(GameText.font);
        if (GameState.map != null) {
            GameState.map.setViewOffset(-GameState.stage, -GameState.step);
        }
        switch (screenState) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 33:
            case 34:
            case 35:
            case 106:
            case 109:
            case 111:
            case 112:
            case 119:
            case 120:
            case 121:
                if ((screenState != 22 && screenState != 21 && screenState != 10 && screenState != 9) || battleFlag != -1) {
                    try {
                        if (GameState.map != null && screenState != 16) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, canvasWidth, difficulty);
                            GameState.map.paint(graphics, 0, 0);
                            for (int i = 0; i < spriteCount; i++) {
                                if (spriteImages[i] != null) {
                                    int drawX = spriteX[i] + GameState.stage;
                                    int drawY = spriteY[i] + GameState.step;
                                    if (spriteDirs[i] == 1) {
                                        drawY -= 8;
                                    } else if (spriteDirs[i] == 2) {
                                        drawX -= 8;
                                    } else if (spriteDirs[i] == 3) {
                                        drawY += 8;
                                    } else if (spriteDirs[i] == 4) {
                                        drawX += 8;
                                    }
                                    DrawUtil.drawImageFrame(graphics, spriteImages[i], 0, 0, spriteImages[i].getWidth(), spriteImages[i].getHeight(), spriteFrames[i], drawX + TileMap.shakeX, drawY + TileMap.shakeY);
                                }
                            }
                            // sort the sprites by their base line so that nearer ones are drawn last
                            int[] depths = new int[ScriptRunner.sprites.size()];
                            int[] order = new int[ScriptRunner.sprites.size()];
                            for (int i = 0; i < depths.length; i++) {
                                depths[i] = ((Sprite) ScriptRunner.sprites.elementAt(i)).y + ((Sprite) ScriptRunner.sprites.elementAt(i)).range;
                                order[i] = i;
                            }
                            for (int i = 0; i < ScriptRunner.sprites.size() - 1; i++) {
                                int minDepth = depths[i];
                                int minOrder = order[i];
                                int minIndex = i;
                                for (int j = i + 1; j < ScriptRunner.sprites.size(); j++) {
                                    if (depths[j] < minDepth) {
                                        minDepth = depths[j];
                                        minOrder = order[j];
                                        minIndex = j;
                                    }
                                }
                                depths[minIndex] = depths[i];
                                depths[i] = minDepth;
                                order[minIndex] = order[i];
                                order[i] = minOrder;
                            }
                            for (int i = 0; i < order.length; i++) {
                                Sprite sprite = (Sprite) ScriptRunner.sprites.elementAt(order[i]);
                                if (sprite.active && ScriptRunner.isOnScreen(sprite)) {
                                    sprite.draw(graphics, GameState.stage, GameState.step);
                                    if ((sprite.spriteType == 0 && turnPhase == 2) || sprite.spriteType == 1 || sprite.spriteType == 2) {
                                        sprite.frameTick++;
                                    }
                                }
                            }
                            if (screenState == 8) {
                                for (int i = 0; i < ScriptRunner.sprites.size(); i++) {
                                    ((Sprite) ScriptRunner.sprites.elementAt(i)).drawEffect(graphics, GameState.stage, GameState.step);
                                }
                            }
                        }
                        if (bottomOverlay != null && bottomOverlay.paintBox(graphics)) {
                            bottomOverlay = null;
                            inputLocked = false;
                            ScriptRunner.state = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (itemMenuList != null) {
                        itemMenuList.paint(graphics);
                    }
                    if (hintText != null) {
                        drawOutlinedText(graphics, hintText, (canvasWidth - GameText.font.stringWidth(hintText)) - 2, 2, 0, 16776960);
                    }
                    if (bottomOverlay != null && !bottomOverlay.finished) {
                        drawOutlinedText(graphics, "略过", (canvasWidth - GameText.font.stringWidth("略过")) - 2, (difficulty - GameText.fontHeight) - 2, 0, 16777215);
                    }
                    if (screenState == 7) {
                        drawMessageBar(graphics);
                    }
                    break;
                }
                drawBackdrop(graphics);
                drawOverlay(graphics);
                if (activeMenu != null && screenState != 9) {
                    isMapSelect = false;
                    activeMenu.paint(graphics);
                }
                if (itemMenuList != null) {
                    itemMenuList.paint(graphics);
                }
                break;
            case 105:
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, difficulty);
                graphics.setColor(15790320);
                for (int i = 0; i < labels.length; i++) {
                    graphics.drawString(labels[i], canvasWidth >> 1, ((difficulty - (labels.length * 22)) / 2) + (i * 22), 17);
                }
                break;
            case 118: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, difficulty);
                graphics.setColor(16777215);
                String prompt = "开启音乐？";
                graphics.drawString(prompt, (canvasWidth - GameText.font.stringWidth(prompt)) / 2, (difficulty / 2) - 20, 20);
                graphics.drawString("是", 3, (difficulty - GameText.font.getHeight()) - 3, 20);
                graphics.drawString("否", (canvasWidth - GameText.font.stringWidth("否")) - 3, (difficulty - GameText.font.getHeight()) - 3, 20);
                break;
            }
            default:
                break;
        }
        switch (screenState) {
            case 8:
            case 9:
                drawBottomBar(graphics);
                break;
            case 10:
            case 12:
            case 19:
            case 21:
            case 119:
            case 120:
            case 121:
                if (equipMenu2 != null) {
                    drawHud(graphics);
                    drawStatsPanel(graphics);
                    if (armorMenu != null) {
                        drawSidePanel(graphics);
                    }
                }
                if (confirmPanel != null) {
                    confirmPanel.paint(graphics);
                }
                if (itemMenuList != null) {
                    drawHud(graphics);
                    drawGoldPanel(graphics);
                }
                if (statusMenu != null) {
                    statusMenu.paint(graphics);
                }
                if (skillMenu != null) {
                    drawHud(graphics);
                    drawNameBanner(graphics);
                }
                if (armorMenu != null) {
                    drawHud(graphics);
                    drawStatsPanel(graphics);
                    drawSidePanel(graphics);
                }
                break;
            case 13:
            case 15:
            case 23:
                if (screenState != 15 && screenState != 23 && screenState != 13 && (nextScreen != 15 || screenState != 22 && screenState != 21)) {
                    break;
                }
                drawBackdrop(graphics);
                drawOverlay(graphics);
                if (battleEnded && currentDialog != null) {
                    currentDialog.paint(graphics);
                }
                if (activeMenu != null) {
                    isMapSelect = false;
                    activeMenu.paint(graphics);
                }
                if (skillMenu != null) {
                    skillMenu.paint(graphics);
                }
                break;
            case 14:
                drawHud(graphics);
                break;
            case 16:
                drawLoadingBar(graphics);
                break;
            case 20:
                drawHud(graphics);
                drawAuxPanel(graphics);
                break;
            case 22:
                drawHud(graphics);
                drawGoldPanel(graphics);
                break;
            case 24:
                TileMap.cache = null;
                graphics.setColor(0);
                for (int i2 = 0; i2 < 14; i2++) {
                    for (int i3 = 0; i3 < 12; i3++) {
                        graphics.fillRect(i3 << 4, i2 << 4, eventStep << 1, eventStep << 1);
                    }
                }
                break;
            case 33:
                if (nextScreen == 110) {
                    drawHud(graphics);
                    break;
                }
                if (itemActionMenu != null) {
                    drawHud(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.setColor(16777215);
                    graphics.drawString("返回", 174, 218, 40);
                }
                break;
            case 106:
                if (optionsMenu != null) {
                    optionsMenu.paint(graphics);
                }
                break;
            case 109:
                if (mainMenu != null) {
                    mainMenu.paint(graphics);
                }
                break;
            case 111:
            case 112: {
                if (confirmMenu != null) {
                    confirmMenu.paint(graphics);
                }
                if (buyOrSellMenu != null) {
                    buyOrSellMenu.paint(graphics);
                }
                graphics.setColor(itemTextColor);
                String goldText = "当前持有" + gold + "文";
                drawOutlinedText(graphics, goldText, (canvasWidth - GameText.font.stringWidth(goldText)) - 4, (difficulty - GameText.fontHeight) - 4, 0, 16776960);
                break;
            }
            default:
                break;
        }
        switch (screenState) {
            case 34:
                drawHud(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                if (equipMenu != null) {
                    equipMenu.paint(graphics);
                }
                graphics.setColor(16777215);
                logText += "OK";
                graphics.drawString("保存", 2, 218, 36);
                graphics.drawString("返回", 174, 218, 40);
                break;
            case 35:
                drawHud(graphics);
                if (itemActionMenu != null) {
                    itemActionMenu.paint(graphics);
                }
                if (screenState == 35 && nextScreen == 14) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                }
                if (confirmMenu2 != null) {
                    confirmMenu2.paint(graphics);
                }
                graphics.setColor(16777215);
                graphics.drawString("返回", 174, 218, 40);
                break;
            case 36:
                drawInfoScreen(graphics);
                break;
            case 100:
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, canvasWidth, difficulty);
                if (logoImage != null) {
                    graphics.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, (difficulty - logoImage.getHeight()) / 2, 20);
                }
                break;
            case 110:
                drawTitleScreen(graphics);
                break;
            default:
                break;
        }
        if (battleEvent.isActive() && screenState != 105) {
            battleEvent.paint(graphics);
        }
    }

    private static void drawBackdrop(Graphics graphics) {
        if (keepTurn || isItemUsed) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, 176, 220);
            return;
        }
        graphics.setColor(7829367);
        graphics.fillRect(0, 0, 176, 220);
    }

    private void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(16777215);
        graphics.fillRect(12, 110, barWidth, 6);
        graphics.setColor(0);
        graphics.fillRect(12, 55, barWidth, 4);
        graphics.setColor(16711680);
        graphics.setClip(12, 110, barWidth - 4, 6);
        graphics.fillRect(14, 112, (stageIndex * barWidth) / 10, 2);
        graphics.setClip(0, 0, 176, 220);
        if (++stageIndex > 10) {
            stageIndex = 0;
        }
    }

    public static void fillBox(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(16708245);
        graphics.drawRect(x, y, w, h);
    }

    private static void drawBottomBar(Graphics graphics) {
        fillBox(graphics, 0, difficulty - 30, canvasWidth, 26, 0);
        drawOutlinedText(graphics, bottomBarText, 5, ((difficulty - 30) - GameText.font.getHeight()) - 2, 0, bgColor);
        int height = (difficulty - 30) + ((30 - GameText.fontHeight) / 2);
        graphics.setColor(16777215);
        graphics.drawString(menuItems[selectedUnit], 2, height, 0);
    }

    private void drawSidePanel(Graphics graphics) {
        drawPanel(graphics, 5, 30, screenWidth - 10, (canvasHeight / 2) + 15);
        if (introText != null) {
            introText.paint(graphics, 32);
        }
        if (armorMenu != null) {
            armorMenu.paint(graphics);
        }
    }

    private void drawStatsPanel(Graphics graphics) {
        graphics.setColor(16577434);
        graphics.setColor(16708245);
        graphics.fillRect(2, 22, 172, 1);
        int lineHeight = GameText.fontHeight;
        int val0 = 0 + 22;
        int val1 = val0 + lineHeight;
        int val2 = val1 + lineHeight;
        int val3 = val2 + lineHeight;
        int val4 = val3 + lineHeight;
        int val5 = val4 + lineHeight;
        String[] ranks = {"杨过", "小龙女", "程英"};
        String[] valueLabels = {"体：", "灵：", "经："};
        String[] statLabels = {"攻：", "防：", "敏："};
        Sprite heroUnit = (Sprite) partyList.elementAt(currentMember);
        int unitId = heroUnit.spriteType;
        String[] statValueTexts = {currentHp[unitId] + "/" + maxHp[unitId], currentMp[unitId] + "/" + attack[unitId],
                (expProgress[unitId] - expThreshold[unitId]) + "/" + getSaveCost(unitId), defStat[unitId] + "",
                luck[unitId] + "", atkStat[unitId] + ""};
        String[] equipSlotNames = {"头", "身", "武", "饰", "脚"};
        graphics.setColor(16777215);
        DrawUtil.drawMarqueeString(graphics, "<" + ranks[unitId] + "> 等级：" + levels2[unitId], 3, 3, 172, 5, 20);
        graphics.drawString(valueLabels[0], 5, val0, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[0], 26, val0 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(valueLabels[1], 5, val1, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[1], 26, val1 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(valueLabels[2], 5, val2, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[2], 26, val2 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[0], 5, val3, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[3], 26, val3 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[1], 5, val4, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[4], 26, val4 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[2], 5, val5, 20);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[5], 26, val5 + 5, menuImages[1], menuImages[2]);
        int slotCursorY = equipMenu2.getCursor();
        for (int i = 0; i < equipSlotNames.length; i++) {
            String slotName = equipSlotNames[i];
            graphics.setColor(4991015);
            graphics.fillRect(151, 25 + (i * 20), 20, 20);
            drawBevel(graphics, 151, 25 + (i * 20), 20, 20);
            graphics.setColor(16577434);
            graphics.drawString(slotName, 161, 25 + (i * 20) + 2, 17);
            // name of the equipped item, scrolled left of the selected slot
            if (i == slotCursorY && equipGrid[unitId][i] != -1) {
                String itemText = itemNameList[equipGrid[unitId][i]];
                int statValueWidth = 26 + (statValueTexts[i].length() * (menuImages[1].getWidth() / 10)) + 2;
                graphics.setColor(16777215);
                graphics.setClip(statValueWidth, 25 + (i * 20), 151 - statValueWidth, GameText.fontHeight);
                DrawUtil.drawMarqueeString(graphics, itemText, 151, 25 + (i * 20), 151 - statValueWidth, 5, 24);
            }
        }
        graphics.setColor(16711680);
        graphics.drawRect(151, 25 + (slotCursorY * 20), 20, 20);
        if (blinkTimer == 20) {
            hintShown = false;
        }
    }

    private void drawNameBanner(Graphics graphics) {
        if (frameDelay <= 5) {
            return;
        }
        int member = currentMember;
        String[] dirLabels = {"< 杨过 >", "< 小龙女 >", "< 程英 >"};
        graphics.setColor(16577434);
        graphics.drawString(dirLabels[((Sprite) partyList.elementAt(member)).spriteType], 88, 3, 17);
        skillMenu.paint(graphics);
        if (skillMenu.getCursor() == -1) {
            return;
        }
        byte statusIndex;
        if ((statusIndex = itemGrid[((Sprite) partyList.elementAt(currentMember)).spriteType][skillMenu.getCursor()]) < 0) {
            return;
        }
        graphics.setColor(16777215);
        graphics.setClip(2, 190, 172, 30);
        graphics.drawString(statusNames[statusIndex], 0 + scrollOffset2, 218, 36);
        scrollOffset2 -= 3;
        if (scrollOffset2 < -GameText.font.stringWidth(statusNames[statusIndex])) {
            scrollOffset2 = 88;
        }
        graphics.setClip(0, 0, 176, 220);
        if (shopPanel != null) {
            shopPanel.paint(graphics);
        }
    }

    private void drawAuxPanel(Graphics graphics) {
        if (frameDelay <= 5) {
            return;
        }
        if (helpMenu != null) {
            helpMenu.paint(graphics);
        }
        if (introText != null) {
            introText.paint(graphics, 40);
        }
    }

    private void drawGoldPanel(Graphics graphics) {
        int digits;
        if (frameDelay <= 5) {
            return;
        }
        long goldValue = gold;
        for (digits = 0; goldValue > 9; digits++) {
            goldValue /= 10;
        }
        int digitCount = digits + 1;
        DrawUtil.drawDigits(graphics, menuImages[0], gold + "", 166 - digitCount * menuImages[0].getWidth() / 10 - 2, 10, digitCount, 8);
        graphics.setColor(16777215);
        graphics.drawString("金：", 166 - digitCount * menuImages[0].getWidth() / 10 - 2 - GameText.font.stringWidth("金："), 3, 20);
        if (itemMenuList != null) {
            itemMenuList.paint(graphics);
            graphics.setClip(2, 190, 172, 30);
            graphics.setColor(16777215);
            graphics.drawString(itemDescriptions[equipIndexes[itemMenuList.getCursor()]], 0 + scrollOffset2, 218, 36);
            scrollOffset2 -= 3;
            if (scrollOffset2 < -GameText.font.stringWidth(itemDescriptions[equipIndexes[itemMenuList.getCursor()]])) {
                scrollOffset2 = 88;
            }
            graphics.setClip(0, 0, 176, 220);
        }
    }
}
