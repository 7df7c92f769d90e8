package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts on the map of a new game and feeds script lines to ScriptRunner directly.
 */
class ScriptEventsTest extends GameTest {

    @BeforeEach
    void onTheMap() throws Exception {
        newGameOnMap();
    }

    private static int variable(String name) throws Exception {
        return (Integer) call(ScriptRunner.class, null, "getVariable", name);
    }

    /** Loads a script of the pack and lets the game step it until it stands at the given line. */
    private static void runUntil(String script, int line) throws Exception {
        ScriptRunner.load(GameCanvas.mainPack, script);
        waitFor(() -> ScriptRunner.lineIndex == line, script + " reaches line " + line);
        // The pause, followed by a second check, proves the script stopped at this line rather
        // than passing through it.
        Thread.sleep(400);
        assertEquals(line, ScriptRunner.lineIndex, script + " stays at line " + line);
        // State 0 is where an ended script stands (see boss.s below), so the next load starts from
        // there.
        ScriptRunner.state = 0;
    }

    @Test
    void dialogueShowsEachLineAndFireGoesOn() throws Exception {
        String text = "少侠初来乍到，这些拿去防身吧。这里是终南山下的小村，村东有野狼出没，南边还有一个魔头。";
        call(ScriptRunner.class, null, "showDialogue", "村民", text);
        assertEquals(8, screen());
        assertEquals(2, ScriptRunner.state, "the script waits");
        assertEquals("村民", GameCanvas.speakerName);
        assertTrue(GameCanvas.dialogueLines.length > 1, "a long text takes several lines");
        // Each press moves to the next line and stays on screen 8. Only the press on the last line
        // ends the dialogue.
        for (int i = 1; i < GameCanvas.dialogueLines.length; i++) {
            press(-5);
            assertEquals(8, screen());
            assertEquals(i, GameCanvas.dialogueIndex);
        }
        press(-5);
        assertEquals(18, screen());
        assertEquals(1, ScriptRunner.state, "the script goes on");
        ScriptRunner.state = 0;

        call(ScriptRunner.class, null, "showDialogue", "村民", "\n" + text);
        assertEquals("", GameCanvas.dialogueLines[0], "a text that starts with a line break");
        assertEquals('少', GameCanvas.dialogueLines[1].charAt(0));
        ScriptRunner.state = 0;
    }

    @Test
    void aRemainderByAnUnsetVariableIsZeroLikeAQuotient() throws Exception {
        script("executeLine", "\bs=5");
        // r3 was never set, so s goes from 5 to 0.
        script("executeLine", "\bs=7%r3");
        assertEquals(0, variable("s"));
    }

    @Test
    void aChoiceSetsChoiceAndLoadsItsScript() throws Exception {
        byte[] npc = GameCanvas.mainPack.getResource("/npc.s");
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(npc));
        String line = null;
        // npc.s is a run of UTF strings; only the last one is kept.
        while (in.available() > 0) {
            line = in.readUTF();
        }
        assertEquals('\u001b', line.charAt(0), "npc.s ends in a choice");
        script("executeLine", line);
        assertEquals(106, screen());
        // The test waits for the list to be shown before reading its items.
        waitFor(() -> ((ItemGrid) get(canvas, "choiceMenu")).animStep > 5, "the choice list is shown");
        assertArrayEquals(new String[]{"买东西", "不用了"}, ((ItemGrid) get(canvas, "choiceMenu")).items);
        // One move down picks the second entry, so choice is the zero-based index 1.
        press(-2);
        press(-5);
        assertEquals(18, screen());
        assertEquals(1, variable("choice"));
        assertEquals("\tchoice=0,0", ScriptRunner.lines.elementAt(0), "choice.s is loaded");
        ScriptRunner.state = 0;
    }

    @Test
    void itemsAndGoldAreGiven() throws Exception {
        GameState.script.addItem(1, false);
        assertEquals(1, GameCanvas.itemCounts[1]);
        // Passing false gives the item without a message, and true shows one.
        assertFalse(canvas.messageBox.isShowing());
        GameState.script.addItem(15, true);
        GameState.script.addItem(15, true);
        assertEquals(2, GameCanvas.itemCounts[15]);
        assertTrue(canvas.messageBox.isShowing(), "得到：金创药");
        GameCanvas.itemCounts[15] = 99;
        // The count stays capped at 99.
        GameState.script.addItem(15, false);
        assertEquals(99, GameCanvas.itemCounts[15], "at most 99");

        assertEquals(800, variable("money"));
        game("addGold", 100);
        assertEquals(900, GameCanvas.gold);
        assertEquals(900, variable("money"), "the script's money follows the gold");
    }

    @Test
    void aHeroJoinsAndLeavesTheParty() throws Exception {
        Sprite xln = spawn(1, 9, 14, true, "/xln.s");
        script("setInParty", 1, true);
        assertEquals(2, GameCanvas.partyList.size());
        assertSame(xln, GameCanvas.partyList.elementAt(1));
        assertTrue(xln.inParty, "walks with the party");
        assertEquals(2, variable("r1"), "comes back with the party on the next map");
        script("setInParty", 1, false);
        assertEquals(1, GameCanvas.partyList.size());
        assertEquals(0, variable("r1"));
    }

    @Test
    void plotMarksDecideWhichBlocksRun() throws Exception {
        ScriptRunner.visitedPlots.removeAllElements();
        ScriptRunner.lines.removeAllElements();
        // The block's closing Q is at index 2, which is where a missing mark sends lineIndex.
        ScriptRunner.lines.addElement("Y野狼已除");
        ScriptRunner.lines.addElement("h魔头,0,来得正好，受死吧！");
        ScriptRunner.lines.addElement("Q");
        ScriptRunner.lineIndex = 0;
        script("executeLine", "Y野狼已除");
        assertEquals(2, ScriptRunner.lineIndex, "no plot mark yet: the block is skipped to its Q");

        runUntil("/boss.s", 1);
        assertEquals("h魔头,0,哼，先去打败村东的野狼吧。", ScriptRunner.lines.elementAt(1), "before the wolf");

        // won.s sets the wolf's plot mark, so boss.s now stops at the line after the wolf instead.
        runUntil("/won.s", 3);
        assertEquals(1, variable("gs"));
        assertEquals("野狼已除", ScriptRunner.curPlot);
        runUntil("/boss.s", 4);
        assertEquals("h魔头,0,来得正好，受死吧！", ScriptRunner.lines.elementAt(4), "after the wolf");

        call(ScriptRunner.class, GameState.script, "executeLine", "O初遇村民");
        ScriptRunner.load(GameCanvas.mainPack, "/boss.s");
        waitFor(() -> ScriptRunner.state == 0, "boss.s ends");
        assertEquals(7, ScriptRunner.lineIndex, "both blocks skipped to their Q");
    }
}
