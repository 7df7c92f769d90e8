package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.fenroto.client.CondorHeroMidlet;

/**
 * Starts MicroEmulator without a display, once per JVM, and the game canvas that the protection
 * check hands over to: the state after the splash time (initLevel 1), then the MIDlet's own
 * initApp()/resumeGame(), as GameCanvas.initGame() calls them. The check itself is never run.
 */
public final class Harness {
    private static boolean booted;
    public static CondorHeroMidlet midlet;
    public static GameCanvas canvas;

    public static synchronized void boot() {
        if (!booted) {
            Headless.main(new String[0]);
            booted = true;
        }
    }

    public static GameCanvas start() throws Exception {
        boot();
        stop();
        MIDletBridge.setThreadMIDletContext(null);
        midlet = new CondorHeroMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        set(GameCanvas.class, null, "initLevel", 1);
        // a fresh start has no message box, script or map of an earlier test
        MessageBox.instance = null;
        ScriptRunner.lines.removeAllElements();
        ScriptRunner.lineIndex = 0;
        ScriptRunner.state = 0;
        GameState.map = null;
        midlet.initApp();
        midlet.resumeGame();
        canvas = CondorHeroMidlet.canvas;
        final boolean[] shown = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                shown[0] = true;
            }
        });
        waitFor(() -> shown[0], "the canvas is shown");
        canvas.hideNotify(); // the splash canvas is hidden as the game canvas is shown
        return canvas;
    }

    /** Starts the game canvas and goes through the logos and the music prompt to the title. */
    public static GameCanvas startAtTitle() throws Exception {
        start();
        GameCanvas.stateCounter = 29;
        waitForScreen(118);
        press(-7);
        waitForScreen(110);
        return canvas;
    }

    /** Ends the running game thread, as the title's exit does. */
    public static void stop() throws Exception {
        if (canvas != null) {
            set(GameCanvas.class, canvas, "destroyed", true);
            ((Thread) get(canvas, "gameThread")).join(5000);
            canvas = null;
        }
    }

    public static void deleteStores() throws Exception {
        boot();
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /** Presses a key as the device does and waits until the game thread has handled it. */
    public static void press(int keyCode) throws Exception {
        waitFor(() -> GameCanvas.frameDelay > 5, "the screen takes keys");
        waitFor(() -> !(Boolean) get(null, "keyPending"), "the previous key is handled");
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitFor(() -> !(Boolean) get(null, "keyPending"), "the key " + keyCode + " is handled");
    }

    /** Presses a key on a screen that takes keys only once its menu has been painted. */
    public static void pressOn(String menu, int keyCode) throws Exception {
        waitFor(() -> get(canvas, menu) != null && ((ItemGrid) get(canvas, menu)).animStep > 5, menu + " is shown");
        press(keyCode);
    }

    /** The text of the message box while it is shown, else null. */
    public static String message() throws Exception {
        if (!canvas.messageBox.isShowing()) {
            return null;
        }
        Field f = MessageBox.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(canvas.messageBox);
    }

    /** Checks the message box's text and closes it with FIRE. */
    public static void expectMessage(String text) throws Exception {
        assertEquals(text, message());
        press(-5);
        assertNull(message());
    }

    public static int screen() {
        return GameCanvas.screenState;
    }

    public static void waitForScreen(int state) {
        waitFor(() -> GameCanvas.screenState == state, "screen " + state);
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    public static void waitFor(Condition condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " (screen " + GameCanvas.screenState
                            + ", inputLocked " + GameCanvas.inputLocked + ", frameDelay " + GameCanvas.frameDelay + ")");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /**
     * New game from the title: start.s runs up to its first integer argument, where the protection
     * check stops the script; the scene script that its cmd 6 chains to then builds the map and the
     * player (cmd 3) up to its own first integer argument (cmd 0).
     */
    public static GameCanvas newGameOnMap() throws Exception {
        startAtTitle();
        press(-5);
        waitFor(() -> "/ma.pak".equals(GameCanvas.currentMapName) && ScriptRunner.lineIndex == 1,
                "start.s stands at its second line");
        ScriptRunner.lineIndex = 3;
        sceneToMap();
        return canvas;
    }

    /**
     * Waits for the scene script to build the map and stop at its cmd 0, then calls what s1.s's
     * blocked lines call to show the map: the player's place (cmd 0), the place name (cmd 24) and
     * the map (cmd 25, which puts a loaded game's player back).
     */
    public static void sceneToMap() throws Exception {
        waitFor(() -> GameState.map != null && ScriptRunner.lineIndex == 1
                && "\u00005,8".equals(ScriptRunner.lines.elementAt(1)), "the scene script builds the map");
        ScriptRunner.state = 0;
        placePlayer(5, 8);
        script("switchScene", "村口");
        script("restoreSaved");
        waitForScreen(18);
    }

    public static void placePlayer(int tileX, int tileY) throws Exception {
        script("placePlayer", tileX, tileY);
    }

    /** spawnActor as cmd 12 calls it (type, facing down, tile, not in the party), at a script's end. */
    public static Sprite spawn(int type, int tileX, int tileY, boolean ready, String script) throws Exception {
        Sprite actor = (Sprite) script("spawnActor", type, 1, tileX, tileY, false, ready, script, 0, 0, false);
        ScriptRunner.state = 0;
        return actor;
    }

    /** Calls a ScriptRunner method on the game's script runner. */
    public static Object script(String name, Object... args) throws Exception {
        return call(ScriptRunner.class, GameState.script, name, args);
    }

    public static Object game(String name, Object... args) throws Exception {
        return call(GameCanvas.class, canvas, name, args);
    }

    public static Object call(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object get(Object target, String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
