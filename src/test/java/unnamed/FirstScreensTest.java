package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Harness.*;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class FirstScreensTest extends GameTest {

    /**
     * The music store holds one record whose first byte is the volume; opening fails if the store
     * was never created.
     */
    private static byte storedVolume() throws Exception {
        RecordStore rms = RecordStore.openRecordStore("sd2S_music", false);
        assertEquals(1, rms.getNumRecords());
        byte volume = rms.getRecord(1)[0];
        rms.closeRecordStore();
        return volume;
    }

    @Test
    void logosThenMusicPromptThenTitle() throws Exception {
        start();
        assertEquals(100, screen());
        assertNotNull(get(canvas, "logoImage"), "the first logo");
        waitForScreen(118);
        assertNull(GameState.music);
        press(-6);
        waitForScreen(110);
        assertEquals(50, GameCanvas.soundLevels[0], "music on at the default volume");
        assertNotNull(GameState.music);
        assertEquals(50, storedVolume());
    }

    @Test
    void musicOffIsStoredAndAStoredVolumeIsReadBackOnTheNextStart() throws Exception {
        startAtTitle();
        assertEquals(0, GameCanvas.soundLevels[0]);
        assertNull(GameState.music);
        assertEquals(0, storedVolume());

        // Stores 75 through the game's own save, then clears the field, so that only the stored
        // byte can bring 75 back on the next start.
        GameCanvas.soundLevels[0] = 75;
        java.lang.reflect.Method save = GameCanvas.class.getDeclaredMethod("saveMusicSetting");
        save.setAccessible(true);
        save.invoke(null);
        GameCanvas.soundLevels[0] = 0;

        start();
        // As startAtTitle does, moves the logo counter on before waiting for the music prompt,
        // screen 118.
        GameCanvas.stateCounter = 29;
        waitForScreen(118);
        press(-6);
        waitForScreen(110);
        assertEquals(75, GameCanvas.soundLevels[0]);
        assertEquals(75, storedVolume());
    }

    @Test
    void titleMovesOverItsFiveItemsBothWays() throws Exception {
        startAtTitle();
        assertEquals(0, get(canvas, "cursorRow"));
        // Five presses from row 0 end on row 0 again: the fifth wraps from row 4.
        for (int i = 1; i <= 5; i++) {
            press(-4);
            assertEquals(i % 5, get(canvas, "cursorRow"));
        }
        press(-3);
        assertEquals(4, get(canvas, "cursorRow"), "left from the first item wraps to the last");
    }

    @Test
    void helpAndAboutShowTheirTextsAndReturn() throws Exception {
        startAtTitle();
        // Moves to row 1 first, so that the loop's first press lands on row 2, whose text is
        // texts[0].
        press(-4);
        for (int item = 2; item <= 3; item++) {
            press(-4);
            assertEquals(item, get(canvas, "cursorRow"));
            press(-5);
            waitForScreen(36);
            waitFor(() -> get(canvas, "helpTexts") != null, "the text is laid out");
            String first = ((String[]) get(canvas, "helpTexts"))[0];
            assertTrue(GameText.texts[item - 2].startsWith(first), first);
            press(-7);
            waitForScreen(110);
            assertNull(get(canvas, "helpTexts"));
        }
    }

    @Test
    void exitDestroysTheMidlet() throws Exception {
        startAtTitle();
        press(-3);
        assertEquals(4, get(canvas, "cursorRow"));
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(-5);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, "the MIDlet is destroyed");
        // The game thread ended with the MIDlet, so the after-each stop() is left nothing to join.
        canvas = null;
    }

    @Test
    void hideNotifyPausesAndTheLeftSoftKeyResumesWithMusic() throws Exception {
        start();
        GameCanvas.stateCounter = 29;
        waitForScreen(118);
        press(-6);
        waitForScreen(110);
        MidiPlayer before = GameState.music;
        canvas.hideNotify();
        assertEquals(105, screen());
        assertNull(GameState.music, "the music is released");
        press(-5);
        assertEquals(105, screen(), "only the left soft key resumes");
        press(-6);
        waitForScreen(110);
        assertNotNull(GameState.music);
        // Resuming makes a new player rather than reusing the one released on hide.
        assertNotSame(before, GameState.music);
    }
}
