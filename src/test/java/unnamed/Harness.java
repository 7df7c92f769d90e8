package unnamed;

import org.microemu.app.Headless;

/** Starts MicroEmulator without a display, once per JVM. */
public final class Harness {
    private static boolean booted;

    public static synchronized void boot() {
        if (!booted) {
            Headless.main(new String[0]);
            booted = true;
        }
    }
}
