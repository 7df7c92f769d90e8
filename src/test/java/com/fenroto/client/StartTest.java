package com.fenroto.client;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.Harness;

class StartTest {

    @Test
    void startEndsAtTheProtectionCheckWithoutTheBlob() {
        Harness.boot();
        // Clears a MIDlet context left on this thread by an earlier test, so that the new MIDlet
        // gets its own.
        MIDletBridge.setThreadMIDletContext(null);
        CondorHeroMidlet midlet = new CondorHeroMidlet();
        try {
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (Exception afterDestroy) {
            // the splash canvas goes on after notifyDestroyed and meets the destroyed context
        }
        assertNull(MIDletBridge.getMIDletContext(midlet), "the MIDlet is destroyed");
        assertNull(CondorHeroMidlet.canvas, "no game canvas is created");
    }
}
