/*
 * Part of the JSR-135 stand-in (see Manager): a player for MIDI or WAV data that plays no sound but keeps the
 * media clock of a real one. The duration is read from the data with the JDK's javax.sound; while started the
 * media time advances with the wall clock; it stops at the StopTimeControl time (STOPPED_AT_TIME) or at the end
 * (END_OF_MEDIA, then again from the start while loops remain). Controls: StopTimeControl, VolumeControl and
 * MetaDataControl ("title": a MIDI file's first track name, a WAV file's INFO/INAM entry). Listeners are called
 * in order on one event thread. On the emulator's class path, never in the MIDlet jar.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Every public clock method is synchronized on the player, so state, mediaTime, startedAt and
 * pending always change together. While started, the media time is mediaTime plus the wall-clock
 * microseconds since startedAt, capped at the duration. One daemon Timer shared by all players
 * fires arrive at the next planned stop, and arrive ignores any task that schedule or halt has
 * since replaced. post copies the listener list for each event, and one shared daemon thread
 * delivers the queued events outside the player's lock.
 */
final class ClockPlayer implements Player, StopTimeControl, VolumeControl, MetaDataControl {

    private static final long NO_STOP_TIME = Long.MAX_VALUE;
    private static Timer clock;
    private static final Vector events = new Vector();
    private static Thread dispatcher;

    private final String contentType;
    private final long duration;
    private final String title;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private long stopTime = NO_STOP_TIME;
    private int loopsLeft = 1;
    private int level = 100;
    private boolean muted;
    private TimerTask pending;

    ClockPlayer(byte[] data, String type) throws MediaException {
        boolean midi = data.length > 4 && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd';
        boolean wav = data.length > 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'A' && data[10] == 'V' && data[11] == 'E';
        if (type == null) {
            type = midi ? "audio/midi" : wav ? "audio/x-wav" : null;
        }
        if (("audio/midi".equals(type) || "audio/mid".equals(type)) && midi) {
            Sequence sequence;
            try {
                sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
            } catch (Exception e) {
                throw new MediaException("Bad MIDI data: " + e);
            }
            duration = sequence.getMicrosecondLength();
            title = midiTitle(sequence);
        } else if (("audio/x-wav".equals(type) || "audio/wav".equals(type)) && wav) {
            AudioFileFormat format;
            try {
                format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            } catch (Exception e) {
                throw new MediaException("Bad WAV data: " + e);
            }
            float frameRate = format.getFormat().getFrameRate();
            duration = format.getFrameLength() < 0 || frameRate <= 0 ? TIME_UNKNOWN
                    : (long) (format.getFrameLength() * 1000000.0 / frameRate);
            title = wavTitle(data);
        } else {
            throw new MediaException("Unsupported content: " + type);
        }
        contentType = type;
    }

    /** The text of the first track-name meta event (type 3) of the first track. */
    private static String midiTitle(Sequence sequence) {
        Track[] tracks = sequence.getTracks();
        if (tracks.length == 0) {
            return null;
        }
        for (int i = 0; i < tracks[0].size(); i++) {
            if (tracks[0].get(i).getMessage() instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage) tracks[0].get(i).getMessage();
                if (meta.getType() == 3) {
                    return latin1(meta.getData(), 0, meta.getData().length);
                }
            }
        }
        return null;
    }

    /** The INAM entry of a LIST/INFO chunk. */
    private static String wavTitle(byte[] data) {
        int pos = 12;
        while (pos + 8 <= data.length) {
            int size = littleEndian(data, pos + 4);
            if (size < 0) {
                return null;
            }
            if (chunkId(data, pos).equals("LIST") && pos + 12 <= data.length && chunkId(data, pos + 8).equals("INFO")) {
                int end = Math.min(pos + 8 + size, data.length);
                int sub = pos + 12;
                while (sub + 8 <= end) {
                    int subSize = littleEndian(data, sub + 4);
                    if (subSize < 0) {
                        return null;
                    }
                    if (chunkId(data, sub).equals("INAM")) {
                        int length = Math.min(subSize, end - sub - 8);
                        while (length > 0 && data[sub + 8 + length - 1] == 0) {
                            length--;
                        }
                        return latin1(data, sub + 8, length);
                    }
                    sub += 8 + subSize + (subSize & 1);
                }
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    private static String chunkId(byte[] data, int pos) {
        return latin1(data, pos, 4);
    }

    private static int littleEndian(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
    }

    private static String latin1(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }

    // ---- Player

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        post(PlayerListener.STARTED, new Long(mediaTime));
        schedule();
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            halt();
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            halt();
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            halt();
        }
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
        org.microemu.MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException();
        }
        if (now < 0) {
            now = 0;
        }
        if (duration != TIME_UNKNOWN && now > duration) {
            now = duration;
        }
        mediaTime = now;
        if (state == STARTED) {
            startedAt = System.currentTimeMillis();
            schedule();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state == CLOSED) {
            return TIME_UNKNOWN;
        }
        return currentTime();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return state == CLOSED ? TIME_UNKNOWN : duration;
    }

    public String getContentType() {
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        if (count == 0) {
            throw new IllegalArgumentException();
        }
        if (state == STARTED || state == CLOSED) {
            throw new IllegalStateException();
        }
        loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        if (type == null) {
            throw new IllegalArgumentException();
        }
        if (type.startsWith("javax.microedition.media.control.")) {
            type = type.substring("javax.microedition.media.control.".length());
        }
        if (type.equals("StopTimeControl") || type.equals("VolumeControl") || type.equals("MetaDataControl")) {
            return this;
        }
        return null;
    }

    // ---- StopTimeControl

    public synchronized void setStopTime(long time) {
        // In JSR-135, setting a stop time on a started player that already has one throws
        // IllegalStateException; this stub always accepts the new time and reschedules.
        stopTime = time;
        if (state == STARTED) {
            mediaTime = currentTime();
            startedAt = System.currentTimeMillis();
            schedule();
        }
    }

    // ---- VolumeControl (the level is kept; no sound is made)

    public synchronized int setLevel(int newLevel) {
        // JSR-135 players deliver VOLUME_CHANGED to their listeners when the level or the mute
        // state changes; this stub posts no event here or in setMute.
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    // ---- MetaDataControl

    public String getKeyValue(String key) {
        // JSR-135 getKeyValue throws IllegalArgumentException for a null or unsupported key; this
        // stub returns null instead, and "title" also gives null when the data carries no title.
        return "title".equals(key) ? title : null;
    }

    // ---- the clock

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
        return duration != TIME_UNKNOWN && now > duration ? duration : now;
    }

    /** Stops the clock at the current time: STARTED -> PREFETCHED. */
    private void halt() {
        mediaTime = currentTime();
        state = PREFETCHED;
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    /** Plans the next stop: at the stop time, or at the end of the media, whichever comes first. */
    private void schedule() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        long target = duration == TIME_UNKNOWN ? NO_STOP_TIME : duration;
        if (stopTime < target) {
            target = stopTime;
        }
        if (target == NO_STOP_TIME) {
            return;
        }
        long delay = Math.max(0, (target - mediaTime) / 1000L);
        pending = new TimerTask() {
            public void run() {
                arrive(this);
            }
        };
        synchronized (ClockPlayer.class) {
            if (clock == null) {
                clock = new Timer(true);
            }
            clock.schedule(pending, delay);
        }
    }

    private synchronized void arrive(TimerTask task) {
        if (task != pending || state != STARTED) {
            return;
        }
        pending = null;
        if (stopTime != NO_STOP_TIME && (duration == TIME_UNKNOWN || stopTime < duration)) {
            mediaTime = Math.max(mediaTime, stopTime);
            state = PREFETCHED;
            stopTime = NO_STOP_TIME;
            post("stoppedAtTime", new Long(mediaTime));
            return;
        }
        mediaTime = duration;
        state = PREFETCHED;
        post(PlayerListener.END_OF_MEDIA, new Long(mediaTime));
        if (loopsLeft < 0 || --loopsLeft > 0) {
            mediaTime = 0;
            state = STARTED;
            startedAt = System.currentTimeMillis();
            post(PlayerListener.STARTED, new Long(0));
            schedule();
        } else {
            loopsLeft = 1;
        }
    }

    /** Queues an event for every listener registered now; the event thread calls them in order. */
    private void post(String event, Object data) {
        if (listeners.isEmpty()) {
            return;
        }
        Object[] call = { this, event, data, new Vector(listeners) };
        synchronized (events) {
            events.addElement(call);
            if (dispatcher == null) {
                dispatcher = new Thread("media events") {
                    public void run() {
                        dispatch();
                    }
                };
                dispatcher.setDaemon(true);
                dispatcher.start();
            }
            events.notifyAll();
        }
    }

    private static void dispatch() {
        while (true) {
            Object[] call;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                call = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Vector targets = (Vector) call[3];
            for (int i = 0; i < targets.size(); i++) {
                try {
                    ((PlayerListener) targets.elementAt(i)).playerUpdate((Player) call[0], (String) call[1], call[2]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
