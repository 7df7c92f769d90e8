package unnamed;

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
        waitFor(() -> !(Boolean) get(null, "keyPending"), "the previous key is handled");
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitFor(() -> !(Boolean) get(null, "keyPending"), "the key " + keyCode + " is handled");
    }

    public static int screen() {
        return GameCanvas.screenState;
    }

    public static void waitForScreen(int state) {
        waitFor(() -> GameCanvas.screenState == state, "screen " + state + " (now " + GameCanvas.screenState + ")");
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    public static void waitFor(Condition condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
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
