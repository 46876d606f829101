/*
 * Keeps up to capacity audio tracks, each with a path, a title, a modification time and a random
 * clip start, and saves them through writeState and readState. addTrack and removeInvalidTracks
 * open a Player for each track and prefetch it to prove it plays. They then read its title and
 * reject tracks that are short or duplicated. When a prefetch fails, a second prefetch of the
 * built-in theme tells a bad file (-3) from audio that cannot be prefetched at all (-5). Count
 * changes are pushed to the listener, and specialCount counts the stored paths that contain
 * FileBrowser.rootPath.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

/**
 * Fixed-size list of music tracks.
 */
public final class MusicLibrary extends Saveable {

    /**
     * Slots 0 to trackCount - 1 hold tracks in insertion order; a removal shifts later tracks
     * down, so no gap opens below trackCount.
     */
    private Track[] tracks;
    public int capacity;
    public int trackCount;
    // static fields
    public static boolean previewMode = true;
    /**
     * First character of the file.separator system property; readTitle uses it to cut a file name
     * out of a path that is not a built-in resource.
     */
    private static char pathSeparator =
            System.getProperty("file.separator").charAt(0);
    private PairIconPanel listener;
    /**
     * Recreated with a time seed each time addTrack or shuffle draws clip starts.
     */
    private Random random;
    /**
     * Kept in step by addTrack, removeInvalidTracks and readState, which all use the same rootPath
     * test.
     */
    private int specialCount;

    /**
     * The listener is stored without being told the count; setListener does that at once.
     */
    public MusicLibrary(int capacity, PairIconPanel listener) {
        this.capacity = capacity;
        this.tracks = new Track[this.capacity];
        this.trackCount = 0;
        this.listener = listener;
    }

    public final void setListener(final PairIconPanel listener) {
        this.listener = listener;
        this.listener.setOnCount(this.trackCount);
    }

    /**
     * 0: Success
     * -1: Duplicate track
     * -2: Track shorter than 10 seconds
     * -3: Player error
     * -5: Even the built-in theme cannot be prefetched
     */
    public final byte addTrack(final String trackPath) {
        boolean duplicate = false;
        for (int index = 0; index < this.trackCount; index++) {
            if (this.tracks[index].path.equals(trackPath)) {
                duplicate = true;
                break;
            }
        }
        if (duplicate) {
            return -1;
        }
        Player trackPlayer;
        // Returns -3 before the try block, so there is no player to release.
        if ((trackPlayer = PlayerFactory.createPlayer(trackPath, false)) == null) {
            return -3;
        }
        try {
            trackPlayer.prefetch();
            String title = readTitle(trackPlayer, trackPath);
            boolean sameTitle = false;
            // A second duplicate check, by title, catches the same song under another path; this
            // -1 still passes through finally, which releases the player.
            for (int index = 0; index < this.trackCount; index++) {
                if (this.tracks[index].title.equals(title)) {
                    sameTitle = true;
                    break;
                }
            }
            if (sameTitle) {
                return -1;
            }
            // Player.getDuration reports microseconds, so 10000000 is 10 s; TIME_UNKNOWN (-1) is
            // also below it and gives -2.
            long length;
            // reject less than 10 sec
            if ((length = trackPlayer.getDuration()) < 10000000L) {
                return -2;
            }
            // random start position that leaves at least 10 sec to play
            long startTime;
            // In preview mode, WMA tracks always start at 0 instead of at a random offset.
            if (previewMode && trackPath.toUpperCase().endsWith(".WMA")) {
                startTime = 0L;
            } else {
                this.random = new Random(System.currentTimeMillis());
                long range;
                // range is how far the start may move and still leave 10 s: a 25 s track gives
                // 15000000, and a track of exactly 10 s gives 0 and starts at 0.
                if ((range = length - 10000000L) == 0L) {
                    startTime = 0L;
                } else {
                    long offset;
                    // The remainder of nextLong by range lies strictly between -range and range,
                    // so its absolute value is a start from 0 to range - 1; the loop draws again
                    // only while the offset is not below range.
                    while ((offset = Math.abs(this.random.nextLong() % range)) >= range) {
                    }
                    startTime = offset;
                }
            }
            // Throws IOException for an unreadable file; the generic catch turns that into -3 and
            // nothing is stored.
            long modified = readLastModified(trackPath);
            // The clip start is stored in the Track's duration field, which getDuration,
            // getDurations and shuffle later read. When trackCount already equals capacity, this
            // store throws ArrayIndexOutOfBoundsException and the catch returns -3.
            this.tracks[this.trackCount] = new Track(trackPath, title, modified, startTime);
            this.trackCount++;
            if (trackPath.indexOf(FileBrowser.rootPath) != -1) {
                this.specialCount++;
            }
            AudioState.update();
            // The listener hears the new count only when AudioState.deferred is false after the
            // update.
            if (!AudioState.deferred) {
                this.listener.setOnCount(this.trackCount);
            }
            return 0;
        } catch (MediaException mediaExcept) {
            // The failed player is closed and set to null first, so finally does not release it a
            // second time.
            trackPlayer.deallocate();
            trackPlayer.close();
            trackPlayer = null;
            try {
                // If the built-in theme prefetches, the file was at fault and the method falls
                // through to -3. If the theme also throws MediaException, deferred is cleared and
                // -5 is returned.
                if ((trackPlayer = PlayerFactory.createPlayer(
                        "/sounds/theme.mid", false)) != null) {
                    trackPlayer.prefetch();
                }
            } catch (MediaException me) {
                AudioState.deferred = false;
                return -5;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            return -3;
        } finally {
            // Releases whichever player is still held, the track's or the theme's, on every exit,
            // including the early -1, -2 and 0 returns.
            if (trackPlayer != null) {
                trackPlayer.deallocate();
                trackPlayer.close();
                System.gc();
            }
        }
        return -3;
    }

    /**
     * Re-checks every stored track with validateTrack and drops those that fail, keeping the rest
     * in order.
     */
    public final byte removeInvalidTracks() {
        byte result = -3; // default: error
        try {
            for (int index = 0; index < this.trackCount; index++) {
                result = this.validateTrack(this.tracks[index], index);
                // -5 stops the pass at once; tracks removed before that stay removed.
                if (result == -5) {
                    return result;
                }
                if (result != 0) {
                    // remove the failed track
                    if (this.tracks[index].path.indexOf(FileBrowser.rootPath) != -1) {
                        this.specialCount--;
                    }
                    for (int i = index; i < this.trackCount - 1; i++) {
                        this.tracks[i] = this.tracks[i + 1];
                    }
                    this.trackCount--;
                    this.listener.setOnCount(this.trackCount);
                    // the next track has moved into this index
                    index--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
        // Returns 0 only when the library is full after the pass, which means it started full and
        // nothing was dropped; capacity 5 with one track dropped ends at 4 and returns -3.
        if (this.trackCount == this.capacity) {
            return 0;
        }
        return -3;
    }

    public final String[] getTitles() {
        // Every slot up to capacity must hold a track, as after readState or once trackCount
        // equals capacity; tracks.length equals capacity from the constructor.
        String[] titles = new String[this.capacity];
        for (int index = 0; index < this.tracks.length; index++) {
            titles[index] = this.tracks[index].title;
        }
        return titles;
    }

    public final String[] getPaths() {
        String[] paths = new String[this.capacity];
        for (int index = 0; index < this.tracks.length; index++) {
            paths[index] = this.tracks[index].path;
        }
        return paths;
    }

    public final long[] getDurations() {
        // These are the clip start offsets kept in each Track's duration field, not the track
        // lengths.
        long[] durations = new long[this.capacity];
        for (int index = 0; index < durations.length; index++) {
            durations[index] = this.tracks[index].duration;
        }
        return durations;
    }

    /**
     * Draws a new clip start for every track, between 0 and its stored start (a start known to
     * leave 10 s). The order is kept, so index, title and path stay together for callers that
     * copied the titles before.
     */
    public final void shuffle() {
        this.random = new Random(System.currentTimeMillis());
        for (int index = 0; index < this.trackCount; index++) {
            if (this.tracks[index].duration > 0L) {
                // Adding 1 lets the stored start itself be drawn, so a start of 15000000 becomes a
                // value from 0 to 15000000; starts of 0 are left alone.
                this.tracks[index].duration = Math.abs(this.random.nextLong() % (this.tracks[index].duration + 1L));
            }
        }
    }

    public final long getDuration(final int index) {
        return this.tracks[index].duration;
    }

    public final String getPath(final int index) {
        return this.tracks[index].path;
    }

    /**
     * Returns 0 and refreshes the stored title when the track still prefetches, no other index
     * uses its title and it lasts at least 10 s; otherwise it returns -3, or -5 when even the
     * theme cannot be prefetched.
     */
    private byte validateTrack(final Track track, final int currentIndex) {
        byte result = -3; // default: error
        Player trackPlayer;
        if ((trackPlayer = PlayerFactory.createPlayer(
                track.path, false)) == null) {
            return -3;
        }
        try {
            // validate by prefetching
            trackPlayer.prefetch();
            String title = readTitle(trackPlayer,
                    track.path);
            boolean duplicate = false;
            for (int index = 0; index < this.trackCount; index++) {
                // currentIndex is skipped so a track does not clash with its own title.
                if (this.tracks[index].title
                        .equals(title)
                        && index != currentIndex) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                final long duration = trackPlayer.getDuration();
                // remove less than 10 sec
                if (duration >= 10000000L) {
                    track.title = title;
                    result = 0;
                } else {
                    return -3;
                }
            } else {
                return -3;
            }
        } catch (MediaException mediaExcept) {
            // Same theme fallback as in addTrack, but AudioState.deferred is not touched; when the
            // theme prefetches, result stays -3.
            trackPlayer.deallocate();
            trackPlayer.close();
            trackPlayer = null;
            try {
                if ((trackPlayer = PlayerFactory.createPlayer(
                        "/sounds/theme.mid", false)) != null) {
                    trackPlayer.prefetch();
                }
            } catch (MediaException me) {
                return -5;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            return -3;
        } finally {
            if (trackPlayer != null) {
                trackPlayer.deallocate();
                trackPlayer.close();
            }
        }
        return result;
    }

    /**
     * Uses the MetaDataControl "title" entry, trimmed, when it is present and not blank; otherwise
     * it uses the part after the last separator, so "/sounds/theme.mid" gives "theme.mid".
     */
    private static String readTitle(final Player trackPlayer,
            final String trackPath) {
        MetaDataControl metaDataControl;
        String title = null;
        if ((metaDataControl = (MetaDataControl) trackPlayer
                .getControl("MetaDataControl")) != null) {
            title = metaDataControl.getKeyValue("title");
        }
        String resultTitle;
        if (title == null || title.trim().length() == 0) {
            // Built-in resources are split on '/', while file paths are split on pathSeparator.
            if (trackPath.startsWith("/sounds/")) { // as internal audio
                resultTitle = trackPath.substring(trackPath
                        .lastIndexOf('/') + 1);
            } else { // as real file
                resultTitle = trackPath.substring(trackPath
                        .lastIndexOf(pathSeparator) + 1);
            }
        } else {
            resultTitle = title.trim();
        }
        return resultTitle;
    }

    private static long readLastModified(final String trackPath) throws IOException {
        long lastModified;
        if (trackPath.startsWith("/sounds/")) { // as internal audio
            lastModified = 0;
        } else { // as real file
            FileConnection trackFile = null;
            try {
                try {
                    trackFile = (FileConnection) Connector.open(
                            trackPath, Connector.READ);
                } catch (SecurityException se) {
                    final String drmPath = trackPath
                            .concat("?drm=dec+play+preview");
                    trackFile = (FileConnection) Connector.open(
                            drmPath, Connector.READ);
                }
                lastModified = trackFile.lastModified();
            } catch (IOException ioe) {
                throw ioe;
            } catch (Exception e) {
                throw e;
            } finally {
                // Closing runs on success and on failure; a failed close is only printed and does
                // not change the result.
                if (trackFile != null) {
                    try {
                        trackFile.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
        }
        return lastModified;
    }

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        // Writes all capacity slots, so every slot must hold a track; an IOException ends the
        // write silently, with only part of the data out.
        try {
            for (int index = 0; index < this.capacity; index++) {
                Track track = this.tracks[index];
                squirt.writeUTF(track.path);
                squirt.writeLong(track.modified);
                squirt.writeUTF(track.title);
                squirt.writeLong(track.duration);
            }
        } catch (IOException ioe) {
        }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        try {
            // trackCount is added to rather than set, so it grows from its value before the call;
            // after an IOException, the tracks read so far are kept.
            for (int trackIndex = 0; trackIndex < this.capacity; trackIndex++) {
                Track track = new Track();
                track.path = infuse.readUTF();
                track.modified = infuse.readLong();
                track.title = infuse.readUTF();
                track.duration = infuse.readLong();
                this.tracks[trackIndex] = track;
                this.trackCount++;
                // Counted by FileBrowser.rootPath, as addTrack counts.
                if (track.path.indexOf(FileBrowser.rootPath) != -1) {
                    this.specialCount++;
                }
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Sets the count without moving any tracks or changing specialCount, and tells the listener at
     * once.
     */
    public final void setTrackCount(int count) {
        this.trackCount = count;
        this.listener.setOnCount(this.trackCount);
    }

    public final boolean hasSpecialTracks() {
        return this.specialCount == 0 ? false : true;
    }
}
