package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running;
    private boolean suspended;
    public static boolean paused;
    private Unit leaderUnit;
    private Animation[] animations;
    private Animation[] effectAnimations;
    private String[] messageLines;
    public static int gameTick;
    private boolean leftHeld;
    public static boolean needsRedraw;
    private TextBox itemMenu;
    private Thread gameThread;
    public static Store assetLoader;
    private Image[] images;
    private byte[] armorTypes;
    public static int screenWidth;
    private static int screenOffsetX;
    private static int screenOffsetY;
    private static int[] statValues;
    private static int[] creatureIndexes;
    private static int[] levelStats;
    public static String playerName;
    private int shopMode;
    private int selectedItem;
    public static int battleState;
    public static int battleTick;
    public static int fleeCount;
    private static int comboScore;
    public static int stageIndex;
    private int[] memberIds;
    private int selectedEntry;
    private static int targetIndex;
    private int[] aliveIdx;
    private int[] actionCounts;
    private int[] turnOrder;
    private boolean itemUsed;
    public static boolean battleOver;
    private boolean gameOver;
    private boolean battleEnded;
    private static boolean[] gameFlags;
    public static byte screenState;
    private byte[] equippedSlots;
    private byte cursorIndex;
    private String playerName2;
    private String[] menuLabels2;
    private static String[] saveSummaries;
    private static String[] dialogLines;
    private static String[] statusTexts;
    private static Image[] menuImages;
    private int armorSlotIndex;
    public static short[][] itemStats;
    private static short[][] ARMORTYPE;
    public static byte nextScreen;
    static int battleFlag;
    public static Vector partyList;
    private static Unit[] enemyUnits;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean isMapSelect;
    public static String[] itemNameList;
    private static String[] itemDescriptions;
    public static boolean escapeAllowed;
    private int[] armorLevels;
    private long[] saveTimes;
    public static int gold;
    private int currentMember;
    static byte[][] equipGrid;
    private static byte[] equipIndexes;
    static int[] itemCounts;
    private static int[] displayQuantities;
    private static byte[] shopItemIds;
    private static int[] shopPrices;
    public static int[] levels2;
    public static int[] defStat;
    private Menu helpMenu;
    private Menu mainMenu;
    private Menu confirmMenu;
    private Menu buyOrSellMenu;
    private Menu statusMenu;
    private Menu itemActionMenu;
    private static Menu pendingMenuState;
    public static Menu activeMenu;
    private Menu equipMenu;
    private Menu confirmMenu2;
    private Menu selectedMenu;
    private Menu equipMenu2;
    private Menu itemMenuList;
    private Menu currentDialog;
    private Menu armorMenu;
    private Menu confirmPanel;

    private static int calculateStat(int unitId, int index) {
        // Values above 10000 encode a percentage of defStat.
        if (getAttribute(unitId, 3) > 10000) {
            return defStat[index] * (getAttribute(unitId, 3) - 10000) / 100;
        }

        if (getAttribute(unitId, 6) == 0) {
            return getAttribute(unitId, 3);
        }

        long value = getAttribute(unitId, 3) * (100 + getAttribute(unitId, 6)) / 100;
        long growth = 0;
        for (int i = 0; i < levels2[index] - 2; i++) {
            value = (value * (100 + getAttribute(unitId, 6))) / 100;
        }

        long result = levels2[index] - 1 == 0 ? getAttribute(unitId, 3) : value;

        return (int) (result + (getAttribute(unitId, 7) * (levels2[index] - 1)));
    }

    private static int pickRandomEnemy() {
        for (int i = 0; i < enemyUnits.length; i++) {
            int v = (Game.random.nextInt() >>> 1) % 100;

            if (itemStats[enemyUnits[i].id][18] > v) {
                return itemStats[enemyUnits[i].id][17];
            }
        }
        return -1;
    }

    private void resetForState() {
        System.out.println("oldState = " + nextScreen);
        pendingMenuState = null;
        comboScore = 0;
        {
            if (paused) {
                screenState = 16;
            }
            Console.refreshFlag = 1;
            System.gc();
            if (nextScreen == 119) {
                screenState = 119;
            } else if (nextScreen == 111) {
                screenState = 111;
            } else if (nextScreen == 112) {
                System.out.println("oldState == STATE_SHOP ");
                if (shopMode == 0) {
                    screenState = 112;
                } else {
                    confirmMenu = null;
                    screenState = 109;
                    refreshShopList();
                }
            } else if (nextScreen == 34) {
                equipMenu = null;
                itemActionMenu = null;
                screenState = 18;
            } else if (nextScreen == 120) {
                screenState = 120;
            } else if (nextScreen == 121) {
                screenState = 121;
            } else if (nextScreen == 19) {
                armorMenu = null;
                screenState = 19;
            } else {
                screenState = nextScreen;
            }
        }
    }

    private void loadSaveSummary(int slot) {
        try {
            RecordStore rs = null;
            String temp2 = "sd2S" + slot;
            boolean isRead = true;
            rs = RecordStore.openRecordStore(temp2, isRead);
            if (rs.getNumRecords() <= 0) {
                saveSummaries[slot] = dialogLines[slot] + "  " + "\u65e0";
                rs.closeRecordStore();
                return;
            }
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream fs = new DataInputStream(bi);
            // Most of the record is read past; only a few values are kept for the slot summary.
            short count = fs.readShort();
            for (int i = 0; i < count; i++) {
                fs.readInt();
            }

            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();

            fs.readByte();

            count = fs.readByte();
            for (int i = 0; i < count; i++) {
                fs.readUTF();
            }

            count = fs.readByte();
            fs.read(new byte[count]);

            count = fs.readByte();
            fs.read(new byte[count]);

            fs.readInt();
            for (int i = 0; i < itemCounts.length; i++) {
                fs.readInt();
            }

            for (int i = 0; i < 3; i++) {

                for (int j = 0; j < 5; j++) {
                    fs.readByte();
                }

                for (int j = 0; j < 20; j++) {
                    fs.readByte();
                }

                for (int j = 0; j < 20; j++) {
                    fs.readByte();
                }

                count = fs.readByte();
                memberIds[i] = count;

                count = fs.readByte();

                long xp = fs.readLong();
                saveTimes[i] = xp;

                xp = fs.readLong();
                xp = fs.readLong();

                count = fs.readByte();
                armorLevels[i] = count;

                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();

                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();

                for (int j = 0; j < 16; j++) {
                    count = (byte) fs.readShort();
                }
            }

            fs.readInt();
            fs.readInt();
            fs.readInt();

            for (int i = 0; i < gameFlags.length; i++) {
                fs.readBoolean();
            }

            playerName2 = fs.readUTF();
            saveSummaries[slot] = dialogLines[slot] + "  " + playerName2;

            fs.readInt();

            fs.readByte();
            fs.readByte();

            fs.readBoolean();
            fs.readBoolean();

            fs.readInt();

            fs.close();
            rs.closeRecordStore();
            bi.close();
            fs.close();
            System.gc();
        } catch (Exception e) {
            return;
        }
    }

    public final void keyReleased(int k) {
        Math.abs(k);

        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;

        leftHeld = false;
        if (screenState == 18) {
            Game.inputLocked = false;
        }
    }

    private static Unit getPartyMember(int index) {
        return (Unit) partyList.elementAt(index);
    }

    private void refreshEquipment(int slot) {

        int creatureId = getPartyMember(slot).id;

        for (int i = 0; i < 5; i++) {
            if (equipGrid[creatureId][i] >= 0 && equipGrid[creatureId][i] < itemCounts.length) {
                equipMenu2.data[i] = equippedSlots[i] = equipGrid[creatureId][i];
            } else {
                equipMenu2.data[i] = equippedSlots[i] = -1;
            }
        }
    }

    private static void recountItems() {
        int length = displayQuantities.length;
        for (int k = 0; k < length; k++) {
            displayQuantities[k] = itemCounts[k];
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                if (equipGrid[i][j] >= 0 && equipGrid[i][j] < 15) {
                    displayQuantities[equipGrid[i][j]]--;
                }
            }
        }
    }

    private boolean hasEquipableItem() {
        int cursor = equipMenu2.getCursor();
        int creatureId = getPartyMember(currentMember).id;
        int num = 0;

        byte[] arrayIndex = new byte[5];
        recountItems();
        for (int i = 0; i < 15; i++) {
            if (displayQuantities[i] > 0
                    && ARMORTYPE[i][1] == cursor
                    && (ARMORTYPE[i][2] == creatureId || ARMORTYPE[i][2] == 9)) {
                arrayIndex[num++] = (byte) i;
            }
        }
        return !(num == 0);
    }

    public final void handleAction(Object source, int event, int index) {

        switch (event) {
            case 0:
                if ((Menu) source == mainMenu) {
                    switch (index) {
                        case 0:
                            shopMode = 0;
                            refreshShopList();
                            break;
                        case 1:
                            shopMode = 1;
                            refreshShopList();
                            break;
                    }
                } else if ((Menu) source == confirmMenu) {
                    selectedItem = confirmMenu.getCursor();
                    openBuyMenu();
                } else if ((Menu) source == buyOrSellMenu) {
                    switch (index) {
                        case 0:
                            buyOrSellMenu = null;
                            screenState = 112;
                            if (shopMode == 0) {
                                if (gold - shopPrices[selectedItem] >= 0) {
                                    if (itemCounts[shopItemIds[selectedItem]] < 99) {
                                        gold -= shopPrices[selectedItem];
                                        Console.setVariable("money", gold);
                                        Game.inventory.addItem(shopItemIds[selectedItem], false);
                                        Console.showMessage("\u8d2d\u4e70\u6210\u529f\uff01");
                                    } else {
                                        Console.showMessage("\u6570\u91cf\u5df2\u6ee1\uff01");
                                    }
                                } else {
                                    Console.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01");
                                }
                            } else {
                                if (itemCounts[shopItemIds[selectedItem]] > 0) {
                                    gold += shopPrices[selectedItem];
                                    Console.setVariable("money", gold);
                                    itemCounts[shopItemIds[selectedItem]] -= 1;
                                    refreshShopList();
                                    Console.showMessage("\u5356\u51fa\u6210\u529f\uff01");
                                } else {
                                    Console.showMessage("\u5df2\u7ecf\u5356\u5b8c\u5566\u3002");
                                }
                            }
                            break;
                        case 1:
                            Console.showMessage(itemDescriptions[shopItemIds[selectedItem]]);
                            break;
                        case 2:
                            buyOrSellMenu = null;
                            screenState = 112;
                            break;
                    }
                } else if ((Menu) source == null) {
                    switch (index) {

                        case 0:
                            {
                                screenState = 0;
                                isMapSelect = true;
                                selectedMenu = null;
                                System.gc();
                            }
                            if (battleEnded) {
                                if (currentDialog != null) {
                                    break;
                                }
                            } else if ((screenState == 23 && targetIndex < 0)
                                    || screenState == 21 || screenState == 22) {
                            } else {
                                if (screenState == 15) {
                                    if (activeMenu != null && targetIndex < 0) {
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                } else if ((Menu) source == confirmMenu2) {

                    if (hasSave(index)) {
                        screenState = 16;
                        releaseCaches();
                        confirmMenu2 = null;
                        itemActionMenu = null;

                        showLoadingScreen(true, index);
                    }
                } else if ((Menu) source == equipMenu) {
                    if (partyList.size() == 1) {
                        memberIds[0] = 0;
                        memberIds[1] = memberIds[2] = -1;
                    } else if (partyList.size() == 2) {
                        memberIds[0] = 0;
                        memberIds[2] = -1;

                        for (int i = 0; i < 2; i++) {
                            Unit unit = null;
                            unit = (Unit) Console.members.elementAt(i);
                            if (unit.selected) {
                                memberIds[1] = unit.id;
                            }
                        }
                    } else if (partyList.size() == 3) {
                        for (int i = 0; i < 3; i++) {
                            memberIds[i] = i;
                        }
                    }
                    saveGame(index);
                    releaseCaches();
                    buildSelectionMenu();
                } else if ((Menu) source == itemActionMenu) {
                    switch (index) {
                        case 0:
                            itemActionMenu = null;
                            releaseCaches();
                            screenState = 18;
                            break;
                        case 1:
                            buildSelectionMenu();
                            break;
                        case 2:
                            nextScreen = 14;
                            initInfoPanel();
                            break;
                        case 3:
                            screenState = -1;
                            System.gc();
                            switchScreen(0);
                            break;
                    }
                } else if ((Menu) source == activeMenu) {

                    switch (index) {
                        case 0:
                            activeMenu.enabled = false;
                            selectFreeItem();
                            break;
                        case 1:
                            showMenu(creatureIndexes[0], 1);
                            break;
                        case 2:

                            selectedEntry = creatureIndexes[0];
                            tickBuffs(selectedEntry);
                            dequeueSlot();
                            clearBattleSelection();

                            isMapSelect = true;
                            chooseTarget();
                            break;
                        case 3:
                            {
                                if (menuImages[0] == null) {
                                    menuImages[0] = loadImage("/num1_1.png");
                                }

                                cursorIndex = 1;

                                boolean bFlag = false;
                                bFlag = hasAnyItem();
                                if (bFlag) {
                                    buildItemMenu();
                                    showMessage(
                                            this.itemNameList[equipIndexes[itemMenuList.getCursor()]] + "\u00d7"
                                            + displayQuantities[equipIndexes[itemMenuList.getCursor()]] + "\n"
                                            + this.itemDescriptions[equipIndexes[itemMenuList.getCursor()]], 0);
                                } else {
                                    showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                                }

                                nextScreen = screenState;
                                screenState = 22;
                            }
                            break;
                        case 4:
                            {

                                int rand = Game.random.nextInt();
                                int temprand = Math.abs(rand % 100);

                                if (temprand > 50 && escapeAllowed) {

                                    resetForState();
                                    resetStaticCaches();
                                    resetState();
                                    System.gc();
                                    screenState = 18;
                                } else {
                                    isMapSelect = true;
                                    Console.showMessage("\u64a4\u9000\u5931\u8d25\uff01");

                                    tickBuffs(creatureIndexes[0]);

                                    dequeueSlot();
                                    clearBattleSelection();
                                    Console.refreshFlag = 1;
                                    screenState = 15;
                                }
                            }
                            chooseTarget();
                            break;
                    }

                } else if ((Menu) source == confirmPanel) {
                    switch (index) {
                        case 0:
                            if (hasEquipableItem()) {
                                confirmPanel = null;
                                showEquipList();
                            } else {
                                Console.showMessage("\u8fd8\u6ca1\u6709\u8fd9\u79cd\u88c5\u5907\uff01");
                            }
                            break;
                        case 1:
                            armorSlotIndex = equipMenu2.getCursor();
                            int creatureId = getPartyMember(currentMember).id;
                            setEquipSlot(creatureId, equipGrid[creatureId][armorSlotIndex], -1);
                            equipGrid[creatureId][armorSlotIndex] = -1;

                            confirmPanel = null;
                            refreshEquipment(currentMember);
                            screenState = 19;
                            break;
                    }
                } else if ((Menu) source == itemMenuList) {
                    if (equipIndexes[itemMenuList.getCursor()] >= 0
                            && itemCounts[equipIndexes[itemMenuList.getCursor()]] > 0) {
                        if (getItemKind(equipIndexes[itemMenuList.getCursor()], 1) <= 4) {
                            Console.showMessage("\u6b66\u5668\u88c5\u5907\u65e0\u6cd5\u5728\u6b64\u4f7f\u7528\uff01");
                        } else if (getItemKind(equipIndexes[itemMenuList.getCursor()], 1) == 25) {
                            Console.showMessage("\u4efb\u52a1\u7269\u54c1\u65e0\u6cd5\u4f7f\u7528\uff01");
                        } else {
                            menuLabels2 = new String[partyList.size()];
                            for (int i = 0; i < partyList.size(); i++) {
                                Unit unit = null;
                                unit = (Unit) partyList.elementAt(i);
                                menuLabels2[i] = unit.name;
                            }
                            statusMenu = new Menu(menuLabels2, 0, 0, partyList.size(), 1, 63);
                            statusMenu.cellHeight = 20;
                            statusMenu.cellWidth = 63;
                            statusMenu.originX = screenOffsetX + 30;
                            statusMenu.originY = screenOffsetY + 50;
                            statusMenu.centerVertically();
                            statusMenu.centerHorizontally();
                            statusMenu.resetCursor();
                            screenState = 21;
                        }
                    }
                } else if ((Menu) source == statusMenu) {
                    byte goods = equipIndexes[itemMenuList.getCursor()];
                    int creatureId = statusMenu.getCursor();

                    itemUsed = true;
                    int prep;

                    if (goods >= 0 && (prep = getItemKind(goods, 1)) >= 5 && prep <= 19) {
                        if (prep == 5) {
                            useHealItem(creatureId, goods);
                        } else if (prep == 0x06) {
                            useMpItem(creatureId, goods);
                        } else if (prep == 0x07) {
                            useHealItem(creatureId, goods);
                            useMpItem(creatureId, goods);
                        } else if (prep >= 0x08 && prep <= 0x0a) {
                            useBuffItem(creatureId, goods, prep - 7);
                        } else if (prep >= 0x0b && prep <= 0x0f) {
                            applyItemBonus(creatureId, goods, prep - 10);
                        } else if (prep == 0x10 || prep == 0x11) {
                            reviveCharacter(creatureId, getItemKind(goods, 1) - 15);
                        } else if (prep == 0x12) {
                            rejectUse(creatureId);
                        } else if (prep == 19) {
                            rejectUseSlot(creatureId);
                        }

                        if (itemUsed) {
                            itemCounts[goods]--;
                            if (itemCounts[goods] <= 0) {
                                itemCounts[goods] = 0;
                                equipIndexes[itemMenuList.getCursor()] = -1;
                                itemMenu = null;
                                itemMenuList = null;

                                resetItemMenu();
                                showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                            } else {
                                buildItemMenu();
                                showMessage(
                                        this.itemNameList[equipIndexes[itemMenuList.getCursor()]] + "\u00d7"
                                        + displayQuantities[equipIndexes[itemMenuList.getCursor()]] + "\n"
                                        + this.itemDescriptions[equipIndexes[itemMenuList.getCursor()]],
                                        0);
                            }
                        }
                    }
                    if (itemUsed) {
                        if (battleFlag == -1) {
                            tickBuffs(creatureIndexes[0]);
                            dequeueSlot();
                            clearBattleSelection();
                            isMapSelect = true;
                            screenState = 15;
                            chooseTarget();
                        } else {
                            if (statusMenu != null) {
                                statusMenu = null;
                                System.gc();
                            }
                            screenState = 22;
                        }
                    }
                } else if ((Menu) source == armorMenu) {
                    equipArmor();
                }
                break;

            case 1:
                System.out.println("\u4e0a\u4e0b\u5de6\u53f3\u89e6\u53d1");
                if ((Menu) source == armorMenu) {
                    showArmorInfo();
                } else if ((Menu) source == helpMenu) {
                    switch (index) {
                        case 0:
                            showMessage(playerName, 1);
                            break;
                    }
                } else if ((Menu) source == itemMenuList) {
                    if (equipIndexes[itemMenuList.getCursor()] >= 0) {
                        showMessage(
                                this.itemNameList[equipIndexes[itemMenuList.getCursor()]] + "\u00d7"
                                + displayQuantities[equipIndexes[itemMenuList.getCursor()]] + "\n"
                                + this.itemDescriptions[equipIndexes[itemMenuList.getCursor()]],
                                0);
                    } else {
                        itemMenu = null;
                        showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                    }
                }
                break;
        }
    }

    private void showArmorInfo() {
        int cursor = armorMenu.getCursor();
        System.out.println("armTypeIndex = " + cursor);
        int creatureId = getPartyMember(currentMember).id;
        byte typeId = armorTypes[cursor];
        short reqLevel = ARMORTYPE[typeId][6];
        String status;
        if (levels2[creatureId] >= reqLevel) {
            status = "\u5df2\u7ecf\u53ef\u4ee5\u88c5\u5907";
        } else {
            status = "\u6682\u65f6\u65e0\u6cd5\u88c5\u5907";
        }
        recountItems();
        showMessage(
                this.itemNameList[armorTypes[cursor]] + "\u00d7" + displayQuantities[armorTypes[cursor]]
                + "\uff1a\n" + "\u7b49\u7ea7\u8981\u6c42\uff1a" + reqLevel + "\n"
                + this.itemDescriptions[armorTypes[cursor]] + "\n" + status, 2);
    }

    private void equipArmor() {
        armorSlotIndex = equipMenu2.getCursor();
        int cursor = armorMenu.getCursor();
        int creatureId = getPartyMember(currentMember).id;
        byte typeId = armorTypes[cursor];
        short reqLevel = ARMORTYPE[typeId][6];
        byte oldType = equipGrid[creatureId][armorSlotIndex];

        if (levels2[creatureId] >= reqLevel) {
            setEquipSlot(creatureId, oldType, -1);
            equipGrid[creatureId][armorSlotIndex] = armorTypes[cursor];
            setEquipSlot(creatureId, equipGrid[creatureId][armorSlotIndex], 1);
            refreshEquipment(currentMember);

            if (armorMenu != null) {
                armorMenu = null;
            }

            screenState = 19;
            Console.showMessage("\u88c5\u5907\u6210\u529f\uff01");

        } else {
            Console.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907");
        }
    }
}
