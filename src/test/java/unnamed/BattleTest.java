package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BattleTest extends GameTest {

    /** The game's dice, held at one value so that each branch can be chosen. */
    static final class FixedRandom extends Random {
        int value;

        public int nextInt() {
            return value;
        }
    }

    private final FixedRandom dice = new FixedRandom();

    @BeforeEach
    void onTheMapWithDice() throws Exception {
        newGameOnMap();
        GameState.random = dice;
    }

    /** A random encounter with the given enemy type, as walking starts it (cmd 53 sets the list). */
    private static void encounter(int enemyType) throws Exception {
        GameCanvas.enemyTypeIds = new int[]{enemyType};
        ScriptRunner.startBattle(0);
        assertEquals(24, screen(), "the entry animation");
        assertEquals(-1, GameCanvas.battleFlag);
    }

    private static Sprite enemy() throws Exception {
        return ((Sprite[]) get(null, "enemyUnits"))[0];
    }

    private static void waitForCommand() {
        waitFor(() -> GameCanvas.screenState == 15 && GameCanvas.battleMenu != null, "the battle menu");
    }

    /** On the battle menu, picks a tab (0 攻, 1 技, 2 防, 3 物, 4 逃) and confirms it. */
    private static void command(int tab) throws Exception {
        waitForCommand();
        int[] keys = {0, -1, -4, -3, -2};
        if (tab > 0) {
            press(keys[tab]);
        }
        press(-5);
    }

    private static void attack() throws Exception {
        command(0);
        assertEquals(0, get(null, "heroTarget"), "the first enemy is the target");
        press(-5);
    }

    @Test
    void aWonBattleGivesGoldTheDropExperienceAndALevelThenTheMap() throws Exception {
        GameCanvas.attack[0] = 100;
        GameCanvas.expProgress[0] = 150;
        encounter(4);
        waitForCommand();
        assertEquals(1, ((Sprite[]) get(null, "enemyUnits")).length);
        assertEquals(0, ((int[]) get(null, "heroQueue"))[0], "杨过 is faster than the wolf");
        attack();
        waitFor(() -> (Boolean) get(canvas, "battleEnded"), "the wolf falls");
        assertTrue(enemy().dead);
        assertEquals(812, GameCanvas.gold, "60 HP / 5 in copper");
        assertEquals(1, GameCanvas.itemCounts[16], "the wolf drops 回气丹");
        assertEquals(165, GameCanvas.expProgress[0]);
        assertEquals(2, GameCanvas.levels[0]);
        assertEquals(162, GameCanvas.maxHp[0]);
        waitFor(() -> get(canvas, "resultList") != null, "the result list");
        assertArrayEquals(new String[]{"得到铜钱：12", "得到：回气丹", "经验：+15"},
                ((ItemGrid) get(canvas, "resultList")).items);
        waitFor(() -> ((ItemGrid) get(canvas, "resultList")).items[0].equals("等级提升："), "the level list");
        assertArrayEquals(new String[]{"等级提升：", "升级至：2"}, ((ItemGrid) get(canvas, "resultList")).items);
        waitForScreen(18);
        assertEquals(0, GameCanvas.battleFlag);

        encounter(4);
        attack();
        waitFor(() -> get(canvas, "resultList") != null, "the second result list");
        assertEquals("得到铜钱：12", ((ItemGrid) get(canvas, "resultList")).items[0],
                "no level up this time: the gold and experience list, not the last battle's level list");
        waitForScreen(18);
    }

    @Test
    void aWeakEnemyGivesItsSmallGold() throws Exception {
        encounter(3);
        attack();
        waitFor(() -> get(canvas, "resultList") != null, "the result list");
        assertEquals("得到铜钱：0", ((ItemGrid) get(canvas, "resultList")).items[0], "1 HP / 5 in copper");
        waitForScreen(18);
    }

    @Test
    void anAreaAttackHitsEachHeroOfTheParty() throws Exception {
        spawn(2, 9, 14, true, null);
        script("setInParty", 2, true);
        encounter(4);
        // what a battle script's cmd gives: the wolf uses 横扫千军 (all targets) at every turn
        set(GameCanvas.class, null, "enemySkill", 2);
        set(GameCanvas.class, canvas, "enemySkillChance", 100);
        set(GameCanvas.class, null, "enemySkillDamage", 20);
        for (int turn = 0; turn < 2 && GameCanvas.currentHp[2] == 120; turn++) {
            command(2);
        }
        waitFor(() -> GameCanvas.currentHp[2] < 120, "the wolf hits 程英");
        assertEquals(100, GameCanvas.currentHp[2]);
        assertEquals(130, GameCanvas.currentHp[0]);
        assertEquals(130, GameCanvas.currentHp[1], "小龙女 is not in the party");
    }

    @Test
    void aLostBattleRunsEndS() throws Exception {
        encounter(5);
        waitFor(() -> (Boolean) get(canvas, "battleEnded"), "the boss strikes first");
        assertTrue(GameState.player.dead);
        assertEquals(0, GameCanvas.currentHp[0]);
        waitFor(() -> get(canvas, "resultList") != null, "the result");
        assertArrayEquals(new String[]{"战斗失败"}, ((ItemGrid) get(canvas, "resultList")).items);
        waitFor(() -> ScriptRunner.lines.size() > 0
                && "\u0004胜败乃兵家常事，再接再厉！".equals(ScriptRunner.lines.elementAt(0)), "end.s runs");
        assertEquals(18, screen());
        ScriptRunner.state = 0;
    }

    @Test
    void aSkillCostsMagicHitsTheTargetAndIsRefusedWithoutMagic() throws Exception {
        call(ScriptRunner.class, null, "learnSkill", (byte) 0, (byte) 0);
        encounter(4);
        command(1);
        waitForScreen(23);
        GameCanvas.currentMp[0] = 4;
        pressOn("skillMenu", -5);
        expectMessage("灵气不足，无法使用此技能！");
        assertEquals(23, screen());
        assertEquals(60, enemy().hp);

        GameCanvas.currentMp[0] = 40;
        pressOn("skillMenu", -5);
        assertEquals(0, get(null, "heroTarget"), "the target");
        pressOn("skillMenu", -5);
        waitFor(() -> enemy().hp < 60, "the skill hits");
        assertEquals(60 - 30, enemy().hp, "破剑式: one and a half times the attack");
        assertEquals(35, GameCanvas.currentMp[0]);
        waitFor(() -> GameCanvas.currentHp[0] < 150, "the wolf's turn");
        waitForCommand();
    }

    @Test
    void aBuffItemInBattleRaisesDefenceForItsTurns() throws Exception {
        GameState.script.addItem(19, false);
        encounter(4);
        command(3);
        waitForScreen(22);
        press(-5);
        waitForScreen(21);
        pressOn("itemTargetMenu", -5);
        waitForScreen(15);
        assertEquals(0, GameCanvas.itemCounts[19]);
        assertEquals(8 + 8 * 30 / 100, GameCanvas.defense[0], "金钟符 +30% defence");
        assertEquals(2, GameCanvas.defenseBuff[0], "three turns, this one counted");
        command(2);
        waitFor(() -> GameCanvas.defenseBuff[0] == 1, "defending counts a turn");
        command(2);
        waitFor(() -> GameCanvas.defenseBuff[0] == 0, "the last turn");
        assertEquals(8, GameCanvas.defense[0], "back to the base defence");
    }

    @Test
    void flightFailsOrSucceedsOnTheDice() throws Exception {
        encounter(4);
        dice.value = 0;
        command(4);
        expectMessage("撤退失败！");
        waitFor(() -> GameCanvas.currentHp[0] < 150, "the wolf's turn");
        dice.value = 75;
        command(4);
        waitForScreen(18);
        assertEquals(0, GameCanvas.battleFlag);
        assertNull(get(null, "enemyUnits"));
    }
}
