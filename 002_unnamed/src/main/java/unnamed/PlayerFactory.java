package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PlayerFactory {
    /**
     * Fetched once when the class loads; the volume step itself is read from it again on every
     * call.
     */
    private static AudioSettings prefs = AudioSettings.getInstance();

    public static Player createPlayer(String path, boolean withVolume) {
        Player player = null;
        if (path.startsWith("file:///")) {
            try {
                player = Manager.createPlayer(path);
                if (player != null) {
                    player.realize();
                }
            } catch (IOException e) {
                player = null;
            } catch (MediaException e) {
                // Manager.createPlayer may have succeeded before realize() threw, so the
                // half-built player is closed before being dropped.
                if (player != null) {
                    player.close();
                }
                player = null;
            } catch (SecurityException e) {
                player = null;
            } catch (Exception e) {
                player = null;
            } catch (OutOfMemoryError e) {
                player = null;
            }
        } else if (path.startsWith("/sounds/")) {
            // getResourceAsStream gives null when no resource matches the path.
            InputStream stream = new Object().getClass().getResourceAsStream(path);
            try {
                String type = null;
                String lower = path.toLowerCase();
                if (lower.endsWith(".mid")) {
                    type = "audio/midi";
                } else if (lower.endsWith(".mp3")) {
                    type = "audio/mpeg";
                } else if (lower.endsWith(".aac")) {
                    type = "audio/mp4";
                }
                player = Manager.createPlayer(stream, type);
                if (player != null) {
                    player.realize();
                }
            } catch (IOException e) {
                player = null;
            } catch (MediaException e) {
                if (player != null) {
                    player.close();
                }
                player = null;
            } finally {
                // The player reads the stream while it plays, so it stays open once a player
                // was made.
                if (player == null && stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Volume is only applied to a player that reached REALIZED; a null result skips this
        // block.
        if (player != null && player.getState() == Player.REALIZED && withVolume) {
            VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");
            if (vol != null) {
                int level = 0;
                // Maps step 0, 1, 2 to levels 20, 60, 100; for example step 1 gives level 60, and
                // any other step leaves level at 0.
                switch (prefs.settings.volume) {
                    case 0:
                        level = 20;
                        break;
                    case 1:
                        level = 60;
                        break;
                    case 2:
                        level = 100;
                        break;
                }
                vol.setLevel(level);
            }
        }
        System.gc();
        return player;
    }
}
