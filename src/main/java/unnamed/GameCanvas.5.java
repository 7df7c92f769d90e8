package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // 全局状态
    public static boolean paused;
    private String[] dialogLines;
    private int damage;
    private Sprite currentUnit;
    private Equipment[] effects;
    private Equipment[] storedEffects;
    private String[] infoLines;
    public static int stageIndex;
    private int textScroll;
    public static boolean battleOver;
    public static int[] levelCounts;
    private MenuView itemMenu;
    private MenuView subMenu;
    private Thread gameThread;
    public static ResourcePack mainDisplay;
    public static byte frameDelay;
    private Image[] icons;
    private byte[] armorTypes;
    public static int screenWidth;
    public static int menuIndex;
    private static int[] statValues;
    private static int[] activeUnitIds;
    private static int[] enemyIds;
    private static int[][] turnOrder;
    private static int[] levelStats;
    public static String playerName;
    private int[] mapRows;
    private int[][] mapGrid;
    public static int labelCount;
    public static int battleTick;
    private static int baseAttack;
    private static int pendingAction;
    public static int fleeCount;
    private int maxRounds;
    private static int roundCounter;
    public static int lastKey;
    public static int battleState;

    // 战斗相关
    private int[] baseSpeed;
    private int[] baseMagic;
    private int[] baseDefense;
    private int lastTarget;
    private int lastQueueIndex;
    private int lastActiveIndex;
    private static int activeUnit;
    private static int attackTarget;
    private int[] aliveIdx;
    private boolean canUseItem;
    public static boolean battleActive;
    private boolean isEnemyPhase;
    private boolean hitsAll;
    public static boolean allowMenu;
    public static boolean autoBattle;
    private boolean menuOpen;
    public static byte screenState;
    private byte[] equippedSlots;
    private byte listLength;
    private byte cursorIndex;
    public static String saveKey;
    public static int pageCount;
    public static String[] textLines;
    private static String[] menuItems2;
    private static String[] saveSummaries;
    private static String[] skillNames;
    private static String[] itemNames;
    private static String[] hintLines;
    private static String[] equipMenuItems;

    // 图像组件
    private Image[] itemIcons;
    private Image[] skillIcons;
    private static Image[] menuImages;
    private int armorSlotIndex;
    private static short[][] armorStats;
    private int enemyDamage;
    private int enemyDef;
    private int hpLoss;
    private int damage2;
    private int rawAttack;
    private int critDamage;
    private int currentMode;
    public static boolean hasMonsters;
    private static boolean keepTurn;
    public static boolean escapeMode;
    public static boolean isFinished;
    public static boolean isItemUsed;
    public static boolean isCounterActive;
    public static byte nextScreen;
    static int battleFlag; // 战斗标志 (-1=失败, 0=进行中, 1=胜利)
    private static int battleIndex;
    public static Vector partyList;
    private static Sprite[] playerUnits;
    private static Sprite[] enemyUnits;
    private int eventStep;
    public static boolean isMapSelect;
    public static String[] itemNameList;
    private static String[] itemDescriptions;
    static int[] attackBuff;
    static int[] defenseBuff;
    static int[] expValues;
    private int currentMember;
    static byte[][] equipGrid;
    private static byte[] equipIndexes;
    static int[] itemCounts;
    private static int[] displayQuantities;

    // 玩家统计数据
    public static int[] currentHp;
    public static int[] maxHp;
    public static int[] currentMp;
    public static int[] attack;
    public static int[] atkStat;
    public static int[] defStat;
    public static int[] luck;
    public static byte[][] itemGrid;

    // 菜单组件
    private ItemGrid itemMenu2;
    private ItemGrid helpMenu;
    private ItemGrid statusPanel;
    private ItemGrid itemActionMenu;
    private ItemGrid equipMenu;
    private ItemGrid confirmMenu2;
    private ItemGrid equipMenu2;
    private ItemGrid itemMenuList;
    private ItemGrid skillMenu;
    private ItemGrid shopPanel;
    private ItemGrid armorMenu;
    private ItemGrid confirmPanel;

    private void setupScene(int keyCode) {
        switch (keyCode) {
            case 3: // 上一项
            case 52:
            case 1:
            case 50: {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 4;
                }
                break;
            }
            case 4: // 下一项
            case 54:
            case 2:
            case 56: {
                cursorIndex++;
                if (cursorIndex > 4) {
                    cursorIndex = 0;
                }
                break;
            }
            case 5: // 确认
            case 53:
            case 6: {
                if (menuImages[0] == null) {
                    menuImages[0] = loadImage("/num1_1.png");
                }
                if (menuImages[1] == null) {
                    menuImages[1] = loadImage("/num2_1.png");
                }
                if (menuImages[2] == null) {
                    menuImages[2] = loadImage("/num2_2.png");
                }
                if (menuImages[3] == null) {
                    menuImages[3] = loadImage("/num2_3.png");
                }
                switch (cursorIndex) {
                    case 0: {
                        equipMenu2 = new ItemGrid(null, equippedSlots, 8, 10, 0, 0, 5, 1);
                        equipMenu2.setCellOffsets(mapGrid, mapRows);
                        equipMenu2.visible = false;
                        refreshEquipment(0);
                        nextScreen = 18;
                        screenState = 19;
                        break;
                    }
                    case 1: {
                        showItemInfo();
                        break;
                    }
                    case 2: {
                        nextScreen = 18;
                        showMenu(0, 0);
                        break;
                    }
                    case 3: {
                        String[] arrString;
                        arrString = new String[listLength];
                        arrString[0] = "\u5267\u60c5\u4efb\u52a1";
                        helpMenu = new ItemGrid(arrString, 0, 10, arrString.length >= 4 ? 4 : arrString.length, 1, 110);
                        helpMenu.centerHorizontally();
                        helpMenu.visible = false;
                        System.out.println(new StringBuffer().append("missionid[0] = ").append(levelStats[0]).toString());
                        showText(playerName, 1);
                        nextScreen = 18;
                        screenState = 20;
                        break;
                    }
                    case 4: {
                        initMenuPanel();
                        break;
                    }
                    default:
                        break;
                }
                frameDelay = 5;
                break;
            }
            case 7: // 返回
            case -11: {
                for (int i = 0; i < itemIcons.length; i++) {
                    itemIcons[i] = null;
                }
                for (int i = 0; i < skillIcons.length; i++) {
                    skillIcons[i] = null;
                }
                screenState = 18;
                break;
            }
        }
    }

    private void handleListKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52: {
                textScroll = 0;
                currentMember--;
                if (currentMember < 0) {
                    currentMember = partyList.size() - 1;
                }
                showMenu(currentMember, 0);
                break;
            }
            case 4:
            case 54: {
                textScroll = 0;
                currentMember++;
                if (currentMember >= partyList.size()) {
                    currentMember = 0;
                }
                showMenu(currentMember, 0);
                break;
            }
        }
        if (skillMenu != null) {
            skillMenu.handleKey(keyCode);

            switch (keyCode) {
                case 1:
                case 2:
                case 50:
                case 56: {
                    textScroll = 0;
                    break;
                }
            }
            switch (keyCode) {
                case 7: // exit
                case -11: {
                    textScroll = 0;
                    clearImageCache();
                    currentMember = 0;
                    skillMenu = null;
                    System.gc();
                    returnToMainState();
                    break;
                }
                case 5: // Select
                case 53: {
                    if (skillMenu.getCursor() == -1) {
                        return;
                    }
                    currentMode = itemGrid[((Sprite) partyList.elementAt(currentMember)).spriteType][skillMenu.getCursor()];
                    if (getAttribute(currentMode, 1) != 1) {
                        break;
                    }
                    int b = getAttribute(currentMode, 4);
                    Object object = this;
                    if (b == 1) {
                        String[] arrstring = new String[partyList.size() + 1];
                        for (int i = 0; i < partyList.size(); ++i) {
                            arrstring[i] = ((Sprite) partyList.elementAt(i)).spriteName;
                        }
                        arrstring[arrstring.length - 1] = "\u8fd4\u56de";
                        ((GameCanvas) object).shopPanel = new ItemGrid(arrstring, 0, 0, arrstring.length, 1, 63);
                    } else if (b == 2) {
                        ((GameCanvas) object).shopPanel = new ItemGrid(new String[]{
                                "\u4f7f\u7528", "\u63cf\u8ff0", "\u8fd4\u56de"}, 0, 0, 3, 1, 63);
                    }
                    ((GameCanvas) object).shopPanel.centerVertically();
                    ((GameCanvas) object).shopPanel.centerHorizontally();
                    nextScreen = 12;
                    screenState = 119;
                    break;
                }
                default:
                    return;
            }
            currentMode = -1;
        }
    }

    private void handleStatusKey(int keyCode) {
        if (itemMenuList != null) {
            itemMenuList.handleKey(keyCode);
            textScroll = 0;
        }
        switch (keyCode) {
            case 7: // exit
            case -11: {
                textScroll = 0;
                clearImageCache();
                if (itemMenuList != null) {
                    itemMenuList = null;
                }
                System.gc();
                if (battleFlag == 0) {
                    returnToMainState();
                } else {
                    screenState = 15;
                }
                if (screenState == 15) {
                    isMapSelect = true;
                }
                break;
            }
        }
    }

    private void handleShopKey(int keyCode) {
        switch (keyCode) {
            case 52:
            case 3: {
                currentMember--;
                if (currentMember < 0) {
                    currentMember = partyList.size() - 1;
                }
                refreshView();
                break;
            }
            case 54:
            case 4: {
                currentMember++;
                if (currentMember >= partyList.size()) {
                    currentMember = 0;
                }
                refreshView();
                break;
            }
        }
        if (equipMenu2 != null) {
            equipMenu2.handleKey(keyCode);
        }
        switch (keyCode) {
            case 7: // exit
            case -11: {
                clearImageCache();
                statusPanel = null;
                equipMenu2 = null;
                currentMember = 0;
                itemMenu = null;
                System.gc();
                returnToMainState();
                break;
            }
            case 6:
            case 5: // Select
            case 53: {
                armorSlotIndex = equipMenu2.getCursor();
                int n = getPartyMember(currentMember).spriteType;
                if (equipGrid[n][armorSlotIndex] == -1) {
                    if (hasEquipableItem()) {
                        showEquipList();
                        return;
                    }
                    ScriptRunner.showMessage("\u8fd8\u6ca1\u6709\u8fd9\u79cd\u88c5\u5907\uff01");
                    return;
                }
                Object t = this;
                String[] arrstring = new String[equipMenuItems.length];
                for (int i = 0; i < equipMenuItems.length; ++i) {
                    arrstring[i] = equipMenuItems[i];
                }
                ((GameCanvas) t).confirmPanel = new ItemGrid(arrstring, 0, 40, 2, 1, 100);
                ((GameCanvas) t).confirmPanel.centerHorizontally();
                ((GameCanvas) t).confirmPanel.centerVertically();
                screenState = 121;
                break;
            }
        }
    }

    private void showEquipList() {
        Object temp = this;
        int curr = equipMenu2.getCursor();
        int disPlayer = getPartyMember(((GameCanvas) temp).currentMember).spriteType;
        int size = 0;
        byte[] num = new byte[5];
        recountItems();
        for (int i = 0; i < 15; ++i) {
            if (displayQuantities[i] <= 0 || armorStats[i][1] != curr || armorStats[i][2] != disPlayer && armorStats[i][2] != 9) {
                continue;
            }
            num[size] = (byte) i;
            ++size;
        }
        byte[] flag = new byte[size];
        for (int k = 0; k < size; ++k) {
            flag[k] = num[k];
        }
        ((GameCanvas) temp).armorTypes = flag;
        ((GameCanvas) temp).armorMenu = new ItemGrid(null, ((GameCanvas) temp).armorTypes, 8, 10, 62, 80, ((GameCanvas) temp).armorTypes.length, 1);
        ((GameCanvas) temp).armorMenu.cellWidth = 24;
        ((GameCanvas) temp).armorMenu.cellHeight = 24;
        ((GameCanvas) temp).armorMenu.visible = false;
        showArmorInfo();
        nextScreen = 19;

        screenState = 120;
    }

    private void initHelpPanel() {
        for (int f = 0; f < 3; ++f) {
            loadSaveSummary(f);
        }

        equipMenu = new ItemGrid(saveSummaries, 0, 0, 5, 1, 110);
        equipMenu.visible = false;
        equipMenu.clipText = true;
        equipMenu.centerVertically();
        equipMenu.centerHorizontally();
        nextScreen = 14;

        screenState = 34;
    }

    private void initMenuPanel() {
        String[] arrString = new String[menuItems2.length];
        for (int idx = 0; idx < menuItems2.length; ++idx) {
            arrString[idx] = menuItems2[idx];
        }
        itemActionMenu = new ItemGrid(arrString, 0, 0, 5, 1, 110);
        itemActionMenu.visible = false;
        itemActionMenu.centerVertically();
        itemActionMenu.centerHorizontally();
        nextScreen = 18;

        screenState = 14;
    }

    private void showItemInfo() {
        boolean flag;
        if (flag = GameCanvas.hasAnyItem()) {
            buildSelectionMenu();
            showText(new StringBuffer().append(itemNameList[equipIndexes[itemMenuList.getCursor()]]).append("\u00d7").append(displayQuantities[equipIndexes[itemMenuList.getCursor()]]).append("\n").append(itemDescriptions[equipIndexes[itemMenuList.getCursor()]]).toString(), 0);
        } else {
            showText("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
        }
        nextScreen = 18;
        screenState = 22;
    }

    private static void returnToMainState() {
        nextScreen = 18;

        screenState = 7;
    }

    private void clearImageCache() {
        for (int idx = 0; idx < menuImages.length; ++idx) {
            menuImages[idx] = null;
        }
        for (int idx = 0; idx < icons.length; ++idx) {
            icons[idx] = null;
        }
        System.gc();
    }

    private void initInfoPanel() {
        for (int f = 0; f < 3; ++f) {
            loadSaveSummary(f);
        }
        boolean bl;
        if (bl = nextScreen == 110) {
            confirmMenu2 = new ItemGrid(saveSummaries, 0, 0, 5, 1, GameCanvas.menuIndex - 20);

        } else {
            confirmMenu2 = new ItemGrid(saveSummaries, 0, 0, 5, 1, 110);
        }
        confirmMenu2.visible = false;
        confirmMenu2.clipText = true;
        confirmMenu2.centerVertically();
        confirmMenu2.centerHorizontally();

        screenState = 35;
    }

    private void useHealItem(int targetIdx, int itemId) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        currentHp[playIdx] += armorStats[itemId][7];
        if (currentHp[playIdx] > maxHp[playIdx]) {
            currentHp[playIdx] = maxHp[playIdx];
        }
    }

    private void useMpItem(int targetIdx, int itemId) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        currentMp[playIdx] += armorStats[itemId][8];
        if (currentMp[playIdx] > attack[playIdx]) {
            currentMp[playIdx] = attack[playIdx];
        }
    }

    private void useBuffItem(int targetIdx, int itemId, int buffType) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (GameCanvas.battleFlag == 0 || target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        if (buffType == 1) {
            attackBuff[playIdx] = armorStats[itemId][2];
            if (targetIdx == activeUnitIds[0]) {
                ++attackBuff[playIdx];
            }
            defStat[playIdx] = baseSpeed[playIdx];
            defStat[playIdx] += defStat[playIdx] * armorStats[itemId][9] / 100;
        }
        if (buffType == 2) {
            defenseBuff[playIdx] = armorStats[itemId][2];
            luck[playIdx] = baseMagic[playIdx];
            luck[playIdx] += luck[playIdx] * armorStats[itemId][10] / 100;
        }
        if (buffType == 3) {
            expValues[playIdx] = armorStats[itemId][2];
            atkStat[playIdx] = baseDefense[playIdx];
            atkStat[playIdx] += armorStats[itemId][11];
        }
    }

    private void applyItemBonus(int targetIdx, int itemId, int statType) {
        if (GameCanvas.battleFlag == -1) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int n2 = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
        if (statType == 1) {
            maxHp[n2] += armorStats[itemId][7];
            return;
        }
        if (statType == 2) {
            attack[n2] += armorStats[itemId][8];
            return;
        }
        if (statType == 3) {
            defStat[n2] += armorStats[itemId][9];
            return;
        }
        if (statType == 4) {
            luck[n2] += armorStats[itemId][10];
            return;
        }
        if (statType == 5) {
            atkStat[n2] += armorStats[itemId][11];
        }
    }

    private void reviveCharacter(int targetIdx, int itemId) {
        if (((Sprite) partyList.elementAt(targetIdx)).dead) {
            int playIdx = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
            ((Sprite) partyList.elementAt(targetIdx)).dead = false;
            ++aliveIdx[0];
            // 重建存活成员索引表，aliveIdx[0] 为存活数量
            int lastIndex = 0;
            for (int i = 1; i < aliveIdx[0] + 1; ++i) {
                for (int j = lastIndex; j < partyList.size(); ++j) {
                    if (((Sprite) partyList.elementAt(j)).dead) {
                        continue;
                    }
                    aliveIdx[i] = j;
                    lastIndex = j + 1;
                    break;
                }
            }
            if (itemId == 1) {
                currentHp[playIdx] += maxHp[playIdx] * 3 / 20;
                return;
            }
            if (itemId == 2) {
                currentHp[playIdx] = maxHp[playIdx];
                return;
            }
            return;
        } else if (itemId == 3) {
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void rejectUse(int itemId) {
        if (effects != null && effects[itemId] != null) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void rejectUseSlot(int itemId) {
        if (effects != null && effects[itemId] != null) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void computeEnemyAttack(int m) {
        if (m == 1) {
            if (attackTarget < 0) {
                return;
            }
            System.out.println(new StringBuffer().append("\u654c\u4eba\u653b\u51fbm_nTargetProtagonistIdx= ").append(attackTarget).toString());
            critDamage = luck[playerUnits[attackTarget].spriteType] * (95 + GameState.random.nextInt() % 6) / 100;
            if (attackTarget == lastTarget) {
                critDamage += critDamage / 4;
            }
            if (isItemUsed) {
                hpLoss = baseAttack + GameState.random.nextInt() % 11;
            } else {
                enemyDamage = enemyUnits[enemyIds[0]].attackPower * (100 + GameState.random.nextInt() % 10) / 100;
                hpLoss = enemyDamage - critDamage;
            }
            if (hpLoss <= 0) {
                hpLoss = (GameState.random.nextInt() >>> 1) % 10 + 1;
            }
            lastTarget = -1;
            return;
        }
        if (keepTurn) {
            damage2 = calculateStat(currentMode, playerUnits[activeUnitIds[0]].spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
        } else {
            rawAttack = defStat[playerUnits[activeUnitIds[0]].spriteType] * (100 + GameState.random.nextInt() % 10) / 100;
            enemyDef = enemyUnits[activeUnit].defense * (95 + GameState.random.nextInt() % 6) / 100;
            damage2 = rawAttack - enemyDef;
            if (damage2 <= 0) {
                damage2 = (GameState.random.nextInt() >>> 1) % 10 + 1;
            }
        }
        this.damage = damage2;
    }

    private void computeDamage(int skillId, boolean playerAttack) {
        int n = 0;
        if (playerAttack) {
            damage2 = calculateStat(skillId, playerUnits[activeUnitIds[0]].spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
            return;
        }
        if (isItemUsed) {
            n = 1;
        }
        computeEnemyAttack(n);
    }

    private static boolean hasAnyItem() {
        boolean flag = false;
        recountItems();
        for (int idx = 0; idx < itemCounts.length; ++idx) {
            if (displayQuantities[idx] > 0) {
                flag = true;
            }
        }
        return flag;
    }

    private void useItem(Sprite s) {
        if (!ScriptRunner.isOnScreen(s)) {
            return;
        }
        if (GameState.actor.canMoveTo(s)) {
            if (!s.locked) {
                applyItem(s, s.stepDir);
            }

        } else {
            applyItem(s, 1);

        }
    }

    private static Sprite findItemById(int itemId) {
        for (int j = 0; j < ScriptRunner.sprites.size(); ++j) {
            if (((Sprite) ScriptRunner.sprites.elementAt(j)).spriteType != itemId) {
                continue;
            }
            return (Sprite) ScriptRunner.sprites.elementAt(j);
        }
        return null;
    }

    public final void showTextList() {
        String[] arrString = new String[labelCount];
        for (int idx = 0; idx < labelCount; ++idx) {
            arrString[idx] = GameCanvas.textLines[idx];
        }
        itemMenu2 = new ItemGrid(arrString, 0, 20, labelCount, 1, 100);
        itemMenu2.centerHorizontally();
        itemMenu2.clipText = true;

        screenState = 106;
    }

    private void tickBuffs(int targetIdx) {
        if (targetIdx == -1) {
            targetIdx = 0;
        }
        int playIdx = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
        if (attackBuff[playIdx] > 0 && --attackBuff[playIdx] == 0) {
            defStat[playIdx] = baseSpeed[playIdx];
        }
        if (defenseBuff[playIdx] > 0 && --defenseBuff[playIdx] == 0) {
            luck[playIdx] = baseMagic[playIdx];
        }
        if (expValues[playIdx] > 0 && --expValues[playIdx] == 0) {
            atkStat[playIdx] = baseDefense[playIdx];
        }
    }

    public final void onBattleEvent(int actionId) {
        battleIndex = actionId;

        eventStep = 0;
        isMapSelect = true;
        switch (actionId) {
            case 25:
                isEnemyPhase = false;
                hasMonsters = true;
                computeEnemyAttack(0);
                return;
            case 26:
                isCounterActive = false;
                hasMonsters = false;
                hitsAll = false;
                releaseCaches();
                for (int i = 0; i < playerUnits.length; ++i) {
                    playerUnits[i].highlighted = false;
                }

                screenState = 15;
                isFinished = true;
                attackTarget = aliveIdx[Math.abs(GameState.random.nextInt() % aliveIdx[0]) + 1];
                computeEnemyAttack(1);
                return;
            case 27:
                escapeMode = true;
                break;
            case 28:
                isCounterActive = true;
                return;
            case 30:
                keepTurn = true;
                return;
            case 31:
                currentMode = pendingAction;
                hitsAll = false;
                if (getAttribute(currentMode, 4) == 2) {
                    hitsAll = true;
                }

                isItemUsed = true;
                releaseCaches();
                screenState = 15;
                for (int idx = 0; idx < playerUnits.length; ++idx) {
                    playerUnits[idx].highlighted = false;
                }
                attackTarget = aliveIdx[Math.abs(GameState.random.nextInt() % aliveIdx[0]) + 1];
                computeDamage(currentMode, false);
                return;
            default:
                break;
        }
    }

    private void sortTurnOrder() {
        if (playerUnits == null || enemyUnits == null) {
            return;
        }
        turnOrder[0] = new int[playerUnits.length + enemyUnits.length];
        turnOrder[1] = new int[playerUnits.length + enemyUnits.length];
        int pos = 0;
        for (int idx = 0; idx < playerUnits.length; ++idx) {
            turnOrder[0][pos] = idx;
            turnOrder[1][pos++] = atkStat[playerUnits[idx].spriteType];
        }
        // 敌方单位索引加 3，以区别于我方
        for (int i = 0; i < enemyUnits.length; ++i) {
            turnOrder[0][pos] = i + 3;
            turnOrder[1][pos++] = enemyUnits[i].spriteH;
        }
        // 按数值从大到小排序行动顺序
        for (int idx = 0; idx < turnOrder[1].length - 1; ++idx) {
            for (int j = idx + 1; j < turnOrder[1].length; ++j) {
                int temp = 0;
                if (turnOrder[1][idx] < turnOrder[1][j]) {
                    temp = turnOrder[1][idx];
                    turnOrder[1][idx] = turnOrder[1][j];
                    turnOrder[1][j] = temp;
                    temp = turnOrder[0][idx];
                    turnOrder[0][idx] = turnOrder[0][j];
                    turnOrder[0][j] = temp;
                }
            }
        }
        if (maxRounds > 0 && roundCounter == maxRounds && aliveIdx[0] > 0) {
            changeState(32);
        }
        if (roundCounter == pageCount) {
            ScriptRunner.load(mainDisplay, GameCanvas.saveKey);
        }
        ++roundCounter;
    }

    private void chooseTarget() {
        if (playerUnits == null || enemyUnits == null) {
            return;
        }
        do {
            advanceTurn();
        } while (currentUnit != null && currentUnit.dead);
        if (turnOrder[0][0] <= 2) {
            activeUnitIds[0] = turnOrder[0][0];
            lastActiveIndex = -1;
            lastQueueIndex = 0;
            return;
        }
        enemyIds[0] = turnOrder[0][0] - 3;
        lastActiveIndex = 0;
        lastQueueIndex = -1;
    }
}
