package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Drives saving and loading through the menus as a player would, then checks what comes back.
 */
class SaveLoadTest extends GameTest {

    /** 系统 → 保存游戏 → the slot. */
    private static void saveTo(int slot) throws Exception {
        chooseSaveSlot(slot);
        expectMessage("游戏已保存");
    }

    /**
     * Stops after picking the slot without waiting for the result, so a caller can expect either
     * the saved or the failed message.
     */
    private static void chooseSaveSlot(int slot) throws Exception {
        press(-7);
        waitForScreen(7);
        for (int i = 0; i < 4; i++) {
            press(-2);
        }
        press(-5);
        waitForScreen(14);
        systemMenu(1);
        waitForScreen(34);
        // Slot 0 is picked with no moves, and slot 1 with one move down.
        for (int i = 0; i < slot; i++) {
            pressOn("saveMenu", -2);
        }
        pressOn("saveMenu", -5);
    }

    /** In the system menu (state 14): 继续游戏, 保存游戏, 读取游戏 or 返回主菜单. */
    private static void systemMenu(int item) throws Exception {
        // Reads the cursor rather than counting presses, so this works wherever the cursor stands
        // when the menu opens.
        while (((ItemGrid) get(canvas, "systemMenu")).getCursor() != item) {
            pressOn("systemMenu", -2);
        }
        pressOn("systemMenu", -5);
    }

    private static String[] summaries() throws Exception {
        return (String[]) get(null, "saveSummaries");
    }

    @Test
    void aSavedGameLoadsIntoAFreshCanvas() throws Exception {
        newGameOnMap();
        spawn(1, 9, 14, true, null);
        script("setInParty", 1, true);
        GameCanvas.gold = 1234;
        GameState.script.addItem(1, false);
        GameState.script.addItem(15, false);
        GameState.script.addItem(15, false);
        GameCanvas.equipGrid[0][1] = 1;
        call(ScriptRunner.class, null, "learnSkill", (byte) 0, (byte) 1);
        GameState.script.levelUp(0);
        GameCanvas.currentHp[1] = 77;
        script("executeLine", "O初遇村民");
        script("executeLine", "B打败村东的野狼。");
        placePlayer(10, 10);
        // Captured after placing the player, so the load must restore exactly these values.
        int x = GameState.player.x, y = GameState.player.y, cameraX = GameState.cameraX, cameraY = GameState.cameraY;
        int maxHp = GameCanvas.maxHp[0];
        saveTo(0);
        // The summary names the place where the game was saved.
        assertEquals("存档一：  村口", summaries()[0]);

        // These values are cleared on the fresh canvas, so the checks below pass only if the load
        // writes them back.
        startAtTitle();
        GameCanvas.gold = 0;
        ScriptRunner.visitedPlots = new Vector();
        GameCanvas.missionText = "";
        press(-4);
        press(-5);
        waitForScreen(35);
        // The load menu opens on slot 0, the slot saved above.
        pressOn("loadMenu", -5);
        waitForScreen(16);
        sceneToMap();

        assertEquals(1234, GameCanvas.gold);
        assertEquals(1, GameCanvas.itemCounts[1]);
        assertEquals(2, GameCanvas.itemCounts[15]);
        assertEquals(1, GameCanvas.equipGrid[0][1]);
        assertEquals(1, GameCanvas.skillIds[0][0], "the skill learnt");
        assertEquals(0, GameCanvas.lastSkillIndex[0]);
        assertEquals(2, GameCanvas.levels[0]);
        // maxHp was read after the level-up, so this checks that the raised value comes back.
        assertEquals(maxHp, GameCanvas.maxHp[0]);
        assertEquals(77, GameCanvas.currentHp[1]);
        // The hero who joined before saving is rebuilt in the loaded party.
        assertEquals(2, GameCanvas.partyList.size(), "小龙女 comes back with the party");
        assertEquals(1, ((Sprite) GameCanvas.partyList.elementAt(1)).spriteType);
        assertTrue(ScriptRunner.visitedPlots.contains("初遇村民"));
        assertEquals("打败村东的野狼。", GameCanvas.missionText, "the mission text");
        assertEquals(x, GameState.player.x, "cmd 25 puts the player back");
        assertEquals(y, GameState.player.y);
        assertEquals(cameraX, GameState.cameraX);
        assertEquals(cameraY, GameState.cameraY);
    }

    @Test
    void slotListsNameSavedSlotsAndAnEmptySlotIsNotLoaded() throws Exception {
        newGameOnMap();
        saveTo(1);
        // Slots never saved show 无; only slot 1 names a place.
        assertArrayEquals(new String[]{"存档一：  无", "存档二：  村口", "存档三：  无"}, summaries());

        // Any load would change this value, which shows whether the empty slot loaded anything.
        GameCanvas.gold = 5;
        press(-7);
        waitForScreen(14);
        systemMenu(2);
        waitForScreen(35);
        pressOn("loadMenu", -5);
        // There is nothing to wait for, so the pause gives a wrong load time to happen before
        // checking.
        Thread.sleep(500);
        assertEquals(35, screen(), "an empty slot does nothing");
        assertEquals(5, GameCanvas.gold);
        pressOn("loadMenu", -2);
        pressOn("loadMenu", -5);
        waitForScreen(16);
        sceneToMap();
        // 800 is the gold of a new game, as saved in slot 1.
        assertEquals(800, GameCanvas.gold, "the saved slot loads");
    }

    @Test
    void aSaveThatFailsSaysSo() throws Exception {
        newGameOnMap();
        GameCanvas.placeName = null; // no place name yet: the record cannot be written
        chooseSaveSlot(0);
        expectMessage("保存失败！");
        // A failed save leaves the slot listed as empty.
        assertEquals("存档一：  无", summaries()[0]);
    }

    @Test
    void backToTheTitleFromTheSystemMenu() throws Exception {
        newGameOnMap();
        press(-7);
        for (int i = 0; i < 4; i++) {
            press(-2);
        }
        press(-5);
        waitForScreen(14);
        systemMenu(3);
        waitForScreen(110);
        // Going back to the title drops the map and all sprites.
        assertNull(GameState.map);
        assertEquals(0, ScriptRunner.sprites.size());
    }
}
