package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Background music. One on/off flag (enabled, saved with the settings); track n is the MIDI
 * resource /music/n.mid, looped. A missing or unplayable track plays nothing.
 */
public final class Music {
    /**
     * When this is false, play() returns at once; setTrack still records currentTrack.
     */
    public static boolean enabled = true;
    /** True while a track is meant to be heard; pause() keeps it so showNotify can resume. */
    public static boolean playing;
    public static int currentTrack;
    private static Player player;
    private static int loadedTrack = -1;

    /** Chooses the track and plays it when sound is on. */
    public static void setTrack(int track) {
        currentTrack = track;
        play(track);
    }

    public static void play(int track) {
        if (!enabled) {
            return;
        }
        currentTrack = track;
        try {
            // The same track reuses its player, so play after pause() resumes it.
            if (player == null || loadedTrack != track) {
                close();
                InputStream in = Music.class.getResourceAsStream("/music/" + track + ".mid");
                // The old player is already closed here, and playing keeps its previous value.
                if (in == null) {
                    return;
                }
                player = Manager.createPlayer(in, "audio/midi");
                // -1 loops the track until it is stopped.
                player.setLoopCount(-1);
                loadedTrack = track;
            }
            player.start();
            playing = true;
        } catch (IOException e) {
            // After a failure the next play() builds a new player.
            close();
        } catch (MediaException e) {
            close();
        }
    }

    /**
     * Keeps the player and the playing flag, so the same track can restart.
     */
    public static void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public static void stop() {
        close();
        playing = false;
    }

    /** Flips the sound flag; turning it off stops the music. */
    public static void toggle() {
        enabled = !enabled;
        if (!enabled) {
            stop();
        }
    }

    private static void close() {
        if (player != null) {
            player.close();
            player = null;
        }
        // -1 matches no track, so the next play() creates a player.
        loadedTrack = -1;
    }
}
