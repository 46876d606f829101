import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Test input: MIDI files of a given length whose track name (meta event 3) is the title. Also a command: dir n seconds prefix. */
final class MidiFiles {
    private MidiFiles() {
    }

    /** Writes dir/name, one note held for the given seconds (120 bpm, 480 ticks per beat); no track name when title is null. */
    static File write(File dir, String name, String title, int seconds) throws Exception {
        // Nothing here sets a tempo, so the MIDI default of 120 bpm applies. That is 2 beats, or
        // 960 ticks, per second.
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track track = seq.createTrack();
        if (title != null) {
            // The title is written as UTF-8 bytes in meta event 3, the track name, at tick 0.
            byte[] text = title.getBytes("UTF-8");
            track.add(new MidiEvent(new MetaMessage(3, text, text.length), 0));
        }
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        // Note off at seconds × 2 beats × 480 ticks, so 12 s gives tick 11520. The long math keeps
        // a large count from overflowing int.
        long end = seconds * 2L * 480;
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), end));
        dir.mkdirs();
        File file = new File(dir, name);
        // Type 0: a single-track file.
        MidiSystem.write(seq, 0, file);
        return file;
    }

    /** Writes n files "prefix k.mid" titled "prefix k" into dir. */
    static void songs(File dir, String prefix, int n, int seconds) throws Exception {
        for (int k = 1; k <= n; k++) {
            write(dir, prefix + " " + k + ".mid", prefix + " " + k, seconds);
        }
    }

    public static void main(String[] args) throws Exception {
        // Argument order is dir, n, seconds, prefix, which differs from the parameter order of
        // songs.
        songs(new File(args[0]), args[3], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }
}
