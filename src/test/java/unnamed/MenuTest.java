package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest extends GameTest {

    @BeforeEach
    void onTheMap() throws Exception {
        newGameOnMap();
    }

    /** Opens the game menu (state 7) and chooses 状态, 物品, 技能, 任务 or 系统. */
    private static void openMenu(int item) throws Exception {
        press(-7);
        waitForScreen(7);
        // Each down press moves one item; item 0 is 状态.
        for (int i = 0; i < item; i++) {
            press(-2);
        }
        press(-5);
    }

    private static Sprite joinXiaolongnu() throws Exception {
        Sprite xln = spawn(1, 9, 14, true, null);
        script("setInParty", 1, true);
        return xln;
    }

    /** In the item list (state 22), chooses an item and, if it asks, the party member. */
    private static void useItem(int itemId, int member) throws Exception {
        waitForScreen(22);
        if (get(canvas, "itemMenu") == null) {
            // the list closes when an item runs out: open it again from the game menu
            press(-7);
            waitForScreen(7);
            press(-5);
            waitForScreen(22);
        }
        ItemGrid list = (ItemGrid) get(canvas, "itemMenu");
        // The list shows only owned items, so the wanted item's row depends on what else is owned.
        while (((byte[]) get(null, "listItemIds"))[list.getCursor()] != itemId) {
            press(-2);
        }
        press(-5);
        // Only items that ask for a party member open state 21; the others take effect at once.
        if (screen() == 21) {
            for (int i = 0; i < member; i++) {
                pressOn("itemTargetMenu", -2);
            }
            pressOn("itemTargetMenu", -5);
        }
    }

    private static String textBox() throws Exception {
        java.lang.reflect.Field lines = ScrollText.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // The text is wrapped over several lines; joined, it compares as one string.
        return String.join("", (String[]) lines.get(get(canvas, "textBox")));
    }

    @Test
    void statusEquipsRefusesByLevelAndUnequips() throws Exception {
        GameState.script.addItem(0, false);
        GameState.script.addItem(1, false);
        GameState.script.addItem(2, false);
        // Taken before any equipping, to check that equipping adds exactly 3 and unequipping takes
        // it off again.
        int defence = GameCanvas.defense[0];
        int attack = GameCanvas.attack[0];
        openMenu(0);
        waitForScreen(19);

        // Nothing owned fits the first row, so it is refused.
        press(-5);
        expectMessage("还没有这种装备！");

        press(-2);
        press(-5);
        waitForScreen(120);
        // Of the three items given, only item 1 fits this row.
        assertArrayEquals(new byte[]{1}, (byte[]) get(canvas, "armorTypes"));
        press(-5);
        expectMessage("装备成功！");
        assertEquals(19, screen());
        assertEquals(1, GameCanvas.equipGrid[0][1]);
        assertEquals(defence + 3, GameCanvas.defense[0]);

        press(-2);
        press(-5);
        waitForScreen(120);
        assertTrue(textBox().startsWith("木剑"), textBox());
        press(-2);
        // 铁剑 needs level 3; the new game's hero is below it, so nothing is equipped and attack is
        // unchanged.
        assertTrue(textBox().startsWith("铁剑") && textBox().contains("等级要求：3"), "moving updates the text: " + textBox());
        press(-5);
        expectMessage("等级不足无法装备");
        assertEquals(-1, GameCanvas.equipGrid[0][2]);
        assertEquals(attack, GameCanvas.attack[0]);

        // Back up to the row equipped earlier; FIRE there opens the unequip list, state 121.
        press(-1);
        press(-5);
        waitForScreen(121);
        press(-2);
        press(-5);
        waitForScreen(19);
        assertEquals(-1, GameCanvas.equipGrid[0][1]);
        assertEquals(defence, GameCanvas.defense[0]);
    }

    @Test
    void itemsHealRestoreRaiseAndRevive() throws Exception {
        Sprite xln = joinXiaolongnu();
        // Two 金创药, so that one is left after use and the count is seen to drop by one.
        int[] gifts = {15, 15, 16, 17, 21, 26};
        for (int id : gifts) {
            GameState.script.addItem(id, false);
        }
        // Low HP and zero MP leave room for each gain to show in full; 小龙女 starts dead to be
        // revived.
        GameCanvas.currentHp[0] = 10;
        GameCanvas.currentMp[0] = 0;
        xln.dead = true;
        GameCanvas.currentHp[1] = 0;
        openMenu(1);

        useItem(15, 0);
        assertEquals(60, GameCanvas.currentHp[0], "金创药 +50");
        assertEquals(1, GameCanvas.itemCounts[15], "one used");
        useItem(16, 0);
        assertEquals(30, GameCanvas.currentMp[0], "回气丹 +30");
        useItem(17, 0);
        // 60 + 80 = 140.
        assertEquals(140, GameCanvas.currentHp[0], "九花玉露丸 +80 HP");
        assertEquals(GameCanvas.maxMp[0], GameCanvas.currentMp[0], "and MP up to the maximum");
        useItem(21, 0);
        assertEquals(160, GameCanvas.maxHp[0], "人参 raises the maximum");
        // Member 1 is the second in the party list, 小龙女.
        useItem(26, 1);
        assertFalse(xln.dead, "还魂丹 revives");
        // Revival gives 15% of 小龙女's maximum of 130: 130 * 3 / 20 = 19.
        assertEquals(130 * 3 / 20, GameCanvas.currentHp[1]);
    }

    @Test
    void itemsThatCannotBeUsedHereAreRefused() throws Exception {
        int[] gifts = {1, 18, 28, 30};
        for (int id : gifts) {
            GameState.script.addItem(id, false);
        }
        openMenu(1);
        useItem(1, 0);
        expectMessage("武器装备无法在此使用！");
        useItem(30, 0);
        expectMessage("任务物品无法使用！");
        useItem(18, 0);
        expectMessage("无法使用该物品！");
        assertEquals(1, GameCanvas.itemCounts[18], "a battle item is kept outside battle");
        assertEquals(21, screen(), "the party list stays open");
        // Closes the party list with the right soft key before the next item.
        pressOn("itemTargetMenu", -7);
        useItem(28, 0);
        expectMessage("无法使用该物品！");
        assertEquals(1, GameCanvas.itemCounts[28]);
    }

    @Test
    void theLastItemUsedEmptiesTheList() throws Exception {
        openMenu(1);
        waitForScreen(22);
        assertNull(get(canvas, "itemMenu"));
        assertEquals("没有任何物品", textBox());
        press(-7);
        waitForScreen(7);
        press(-7);
        waitForScreen(18);

        GameState.script.addItem(15, false);
        GameCanvas.currentHp[0] = 10;
        openMenu(1);
        useItem(15, 0);
        assertEquals(0, GameCanvas.itemCounts[15]);
        assertNull(get(canvas, "itemMenu"));
        assertEquals("没有任何物品", textBox());
    }

    @Test
    void aHealingSkillCostsMagicAndIsRefusedWithoutIt() throws Exception {
        joinXiaolongnu();
        call(ScriptRunner.class, null, "learnSkill", (byte) 0, (byte) 1);
        call(ScriptRunner.class, null, "learnSkill", (byte) 1, (byte) 3);
        GameCanvas.currentHp[0] = 50;
        openMenu(2);
        waitForScreen(12);
        assertArrayEquals(new String[]{"疗伤"}, ((ItemGrid) get(canvas, "skillMenu")).items);
        press(-5);
        waitForScreen(119);
        press(-5);
        expectMessage("技能使用成功！");
        // The heal varies; from 50 HP, a heal of 38 to 41 lands between 88 and 91.
        assertTrue(GameCanvas.currentHp[0] >= 88 && GameCanvas.currentHp[0] <= 91, "about 40: " + GameCanvas.currentHp[0]);
        // The heal costs 8 of the 40 MP.
        assertEquals(40 - 8, GameCanvas.currentMp[0]);

        // One short of the cost of 8.
        GameCanvas.currentMp[0] = 7;
        int hp = GameCanvas.currentHp[0];
        press(-5);
        expectMessage("灵气不足，无法使用此技能！");
        assertEquals(hp, GameCanvas.currentHp[0]);
        assertEquals(7, GameCanvas.currentMp[0]);

        press(-7);
        waitForScreen(12);
        press(-4);
        assertArrayEquals(new String[]{"玉女心经"}, ((ItemGrid) get(canvas, "skillMenu")).items, "right: the next hero");
        press(-3);
        assertArrayEquals(new String[]{"疗伤"}, ((ItemGrid) get(canvas, "skillMenu")).items);
    }

    @Test
    void missionsShowTheTextTheScriptSet() throws Exception {
        script("executeLine", "B打败村东的野狼，再去找南边的魔头。");
        openMenu(3);
        waitForScreen(20);
        assertArrayEquals(new String[]{"剧情任务"}, ((ItemGrid) get(canvas, "missionMenu")).items);
        assertEquals("打败村东的野狼，再去找南边的魔头。", textBox());
    }

    @Test
    void theShopSellsAndBuys() throws Exception {
        // Item ids sold by this shop; id 0, 木剑, costs 100.
        GameCanvas.shopStock = new int[]{0, 2, 14, 15, 16};
        canvas.buildShopMenu();
        assertEquals(109, screen());
        pressOn("shopMenu", -5);
        waitForScreen(112);
        assertEquals("木剑 / 100文", ((ItemGrid) get(canvas, "shopItemMenu")).items[0]);
        pressOn("shopItemMenu", -5);
        waitForScreen(111);
        pressOn("shopActionMenu", -5);
        expectMessage("购买成功！");
        assertEquals(700, GameCanvas.gold);
        assertEquals(1, GameCanvas.itemCounts[0]);

        pressOn("shopItemMenu", -5);
        pressOn("shopActionMenu", -2);
        pressOn("shopActionMenu", -5);
        expectMessage(GameCanvas.itemNameList.length > 0 ? "一把练功用的木剑。攻击+5" : null);

        // 50 is below the price of 100.
        GameCanvas.gold = 50;
        pressOn("shopActionMenu", -1);
        pressOn("shopActionMenu", -5);
        expectMessage("真遗憾，钱不够！");
        GameCanvas.gold = 800;
        // At 99 the count is full, so buying is refused and no gold is taken.
        GameCanvas.itemCounts[0] = 99;
        pressOn("shopItemMenu", -5);
        pressOn("shopActionMenu", -5);
        expectMessage("数量已满！");
        assertEquals(800, GameCanvas.gold);

        GameCanvas.itemCounts[0] = 1;
        pressOn("shopItemMenu", -7);
        waitForScreen(109);
        pressOn("shopMenu", -2);
        pressOn("shopMenu", -5);
        waitForScreen(112);
        // Selling pays half the price of 100: 50, taking 800 to 850.
        assertEquals("木剑×1 / 50文", ((ItemGrid) get(canvas, "shopItemMenu")).items[0]);
        pressOn("shopItemMenu", -5);
        pressOn("shopActionMenu", -5);
        expectMessage("卖出成功！");
        assertEquals(850, GameCanvas.gold);
        assertEquals(0, GameCanvas.itemCounts[0]);
    }
}
