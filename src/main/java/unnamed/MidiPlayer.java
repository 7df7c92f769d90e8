/*
 * Wraps a looping MIDI player. The constructor loads the /main.mid resource whatever name is
 * passed, sets endless looping and prefetches; a failure leaves player null, so play and rewind
 * then do nothing. play applies GameCanvas.soundLevels[0] as the volume and starts playback only
 * when that level is nonzero; rewind stops and seeks back to the start; release frees the player
 * for good.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    public MidiPlayer(String resName, int type) {
        try {
            player = Manager.createPlayer(GameCanvas.getResource(getClass(), "/main.mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void play() {
        if (player == null) {
            return;
        }
        byte vol = GameCanvas.soundLevels[0];
        VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
        volCtrl.setLevel(vol);
        if (GameCanvas.soundLevels[0] == 0) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {

        }
    }

    public final void rewind() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.setMediaTime(0);
        } catch (MediaException e) {

        }
    }

    public final void release() {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Player player;
}
