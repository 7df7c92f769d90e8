package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import org.junit.jupiter.api.Test;

class MapTest extends GameTest {

    private static Sprite player() {
        return GameState.player;
    }

    /** Holds a direction key until the condition holds, then lets it go. */
    private static void walk(int keyCode, Condition until, String what) throws Exception {
        // The key is released even on a timeout, so no later step starts with it held down.
        canvas.keyPressed(keyCode);
        try {
            waitFor(until, what);
        } finally {
            canvas.keyReleased(keyCode);
        }
    }

    /** Holds a direction key until the player stops moving. */
    private static void walkUntilStopped(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        try {
            // Samples every 150 ms; four equal samples in a row, about 0.6 s, count as stopped.
            // The -1 start never matches the first sample.
            int[] last = {-1, -1};
            int[] still = {0};
            waitFor(() -> {
                Thread.sleep(150);
                still[0] = player().x == last[0] && player().y == last[1] ? still[0] + 1 : 0;
                last[0] = player().x;
                last[1] = player().y;
                return still[0] >= 4;
            }, "the player stops");
        } finally {
            canvas.keyReleased(keyCode);
        }
    }

    @Test
    void newGameRunsStartAndBuildsTheFirstMapWithThePlayer() throws Exception {
        startAtTitle();
        press(-5);
        assertEquals(16, screen(), "the loading bar");
        waitFor(() -> "/ma.pak".equals(GameCanvas.currentMapName) && ScriptRunner.lineIndex == 1,
                "start.s switches to its pack");
        assertEquals("\u001e0,0", ScriptRunner.lines.elementAt(1), "start.s stands at its first integer argument");
        assertEquals(800, GameCanvas.gold);
        ScriptRunner.lineIndex = 3;
        waitFor(() -> GameState.map != null && ScriptRunner.lineIndex == 1, "s1.s builds the map");
        ScriptRunner.state = 0;
        assertEquals("/ma.pak", GameCanvas.sceneMapName, "cmd 6 keeps the pack for saving");
        assertEquals("/s1.s", GameCanvas.sceneScriptName, "cmd 3 keeps the scene for saving");
        // 24 tiles at 16 pixels a tile: 384.
        assertEquals(24 * 16, GameState.map.mapWidth);
        assertSame(GameState.player, ScriptRunner.sprites.elementAt(0));
        assertSame(GameState.player, GameCanvas.partyList.elementAt(0));
        assertEquals("杨过", GameState.player.spriteName);
        assertNotNull(GameState.player.image, "the walk sheet");
    }

    @Test
    void walkingMovesTheView() throws Exception {
        newGameOnMap();
        // Tile 5,8 at 16 pixels a tile gives 80,128.
        assertEquals(80, player().x);
        assertEquals(128, player().y);
        walk(-4, () -> GameState.cameraX < 0, "the view scrolls right");
        assertTrue(player().x > 80, "the player walked right: " + player().x);
        // The view moves against the player: after walking right from 80, cameraX is minus the
        // distance walked.
        assertEquals(player().x - 80, -GameState.cameraX, "the view follows the player");
        assertEquals(2, player().animState, "facing right");
    }

    @Test
    void wallsStopThePlayer() throws Exception {
        newGameOnMap();
        placePlayer(1, 8);
        assertEquals(16, player().x);
        walkUntilStopped(-3);
        assertEquals(16, player().x, "the wall at the left edge");
        assertTrue(GameCanvas.facingWall, "blocked by a tile");
    }

    @Test
    void anActorStopsThePlayerAndFireTalksToIt() throws Exception {
        newGameOnMap();
        Sprite villager = spawn(3, 8, 8, false, "/npc.s");
        walkUntilStopped(-4);
        // The right edge of the player's hit box stays left of the villager's x plus 4.
        assertTrue(player().x + player().hitX + player().hitW < villager.x + 4, "stopped before the villager");
        assertTrue(player().x > 100, "walked up to the villager: " + player().x);
        assertEquals(villager.id, GameCanvas.facingActor, "the actor in front");
        press(-5);
        assertEquals("\tmission1=0,0", ScriptRunner.lines.elementAt(0), "its script runs");
        ScriptRunner.state = 0;
    }

    @Test
    void followersTrailThePlayer() throws Exception {
        newGameOnMap();
        spawn(1, 6, 9, true, null);
        script("setInParty", 1, true);
        assertEquals(2, GameCanvas.partyList.size());
        Sprite follower = (Sprite) GameCanvas.partyList.elementAt(1);
        walk(-4, () -> player().x >= 120, "the player walks right");
        // Lets the follower settle after the key is let go before its place is read from the
        // trail.
        Thread.sleep(300);
        assertEquals(GameState.trail[2][0], follower.x, "two steps behind");
        assertEquals(GameState.trail[2][1], follower.y);
        assertTrue(follower.x < player().x);
    }

    @Test
    void aMapLabelRunsItsScriptWhenSteppedOn() throws Exception {
        newGameOnMap();
        placePlayer(12, 2);
        // One HP leaves the full restore by rest.s to be seen.
        GameCanvas.currentHp[0] = 1;
        walk(-1, () -> "&".equals(ScriptRunner.lines.elementAt(0)), "the label's script, rest.s, loads");
        waitFor(() -> GameCanvas.currentHp[0] == GameCanvas.maxHp[0], "rest.s restores the party");
        ScriptRunner.state = 0;
    }

    @Test
    void theRightSoftKeyOpensTheGameMenu() throws Exception {
        newGameOnMap();
        press(-7);
        assertEquals(7, screen());
        press(-7);
        assertEquals(18, screen());
    }

    @Test
    void walkingMeetsRandomEncountersWhenTheScriptSwitchesThemOn() throws Exception {
        newGameOnMap();
        GameCanvas.enemyTypeIds = new int[]{4, 6};
        GameCanvas.encountersOn = true;
        GameCanvas.encounterReady = true;
        // A low base and range so that an encounter comes within a short walk.
        GameCanvas.encounterBase = 2;
        GameCanvas.encounterRange = 1;
        walk(-4, () -> GameCanvas.battleFlag == -1, "an encounter");
        assertEquals(24, screen());
        assertEquals(0, GameCanvas.encounterSteps, "the step count starts again");
        waitForScreen(15);
    }
}
