/*
 * Plays MIDI music from /music/ resources, one looping track at a time. setTrack either looks up a
 * file name for a key in /music.ini or takes the name directly. It treats the names CONTINUE and
 * STOP as commands. disable stops playback, and setTrack starts no track until play re-enables it
 * and restarts the last requested one.
 */
package system;

import app.draw.ConfigReader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private ConfigReader iniReader;
    private Player player;
    private boolean enabled;
    private String trackName;

    public MusicPlayer() {
        this.iniReader = new ConfigReader();
        this.enabled = true;
    }

    public final void disable() {
        this.enabled = false;
        this.stopPlayer();
    }

    /**
     * Restarts the stored trackName from the beginning and turns setTrack back on.
     */
    public final void play() {
        this.stopPlayer();
        this.enabled = true;
        try {
            InputStream audioStream = game.GameCanvas.openResource(this.getClass(), new StringBuffer().append("/music/").append(this.trackName).toString());
            if (audioStream == null) {
                return;
            }
            try {
                this.player = Manager.createPlayer(audioStream, "audio/midi");
            } catch (MediaException mediaException) {
                audioStream.close();
                return;
            }
            this.player.prefetch();
            // A loop count of -1 repeats the track until it is stopped.
            this.player.setLoopCount(-1);
            this.player.start();
            audioStream.close();
        } catch (MediaException mediaException) {
        } catch (IOException iOException) {
            return;
        }
    }

    /**
     * With trackId 0 the name comes from the Music key in the /music.ini section named trackName,
     * so setTrack(0, "MENU") reads section MENU. Any other id uses trackName itself as the file
     * name.
     */
    public final void setTrack(int trackId, String trackName) {
        if (trackId == 0) {
            this.trackName = null;
            try {
                this.trackName = this.iniReader.findValue("/music.ini", trackName, "Music");
            } catch (IOException iOException) {
                // empty catch block
            }
        } else {
            this.trackName = trackName;
        }
        // The name is stored before the enabled check, so a track requested while disabled is the
        // one play starts later.
        if (this.trackName == null) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        // CONTINUE leaves whatever is playing untouched.
        if (this.trackName.equals("CONTINUE")) {
            return;
        }
        if (this.trackName.equals("STOP")) {
            this.stopPlayer();
            return;
        }
        // The current player is stopped and closed before the new one is created.
        this.stopPlayer();
        try {
            InputStream audioStream = game.GameCanvas.openResource(this.getClass(), new StringBuffer().append("/music/").append(this.trackName).toString());
            if (audioStream == null) {
                return;
            }
            try {
                this.player = Manager.createPlayer(audioStream, "audio/midi");
            } catch (MediaException mediaException) {
                audioStream.close();
                return;
            }
            this.player.prefetch();
            this.player.setLoopCount(-1);
            this.player.start();
            audioStream.close();
        } catch (MediaException mediaException) {
        } catch (IOException iOException) {
            return;
        }
    }

    /**
     * Does nothing when no player exists.
     */
    private void stopPlayer() {
        try {
            if (this.player == null) {
                return;
            }
            this.player.stop();
            this.player.close();
            this.player = null;
        } catch (MediaException mediaException) {
            // empty catch block
        }
    }
}
