/*
 * Builds a MusicLibrary from the started MIDlet's class loader and feeds addTrack paths, checking
 * the byte code returned for each: 0 for an accepted file, -1 for a repeated file or title, -2 for
 * a track under 10 s and -3 for a file that cannot be played. It then checks the kept titles and
 * each clip's start offset. The finally block destroys the MIDlet and clears
 * MGuessJobsTest.running.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.microemu.MIDletBridge;

import support.MicroEmu;

/** Which found files become game tracks (the set of every search and of "Previous"). */
class TrackRulesTest {

    @Test
    void tracksNeedTenSecondsAndTitlesOfTheirOwn(@TempDir File root) throws Exception {
        MicroEmu.init(null);
        File c = new File(root, "C:");
        MidiFiles.write(c, "a.mid", "Alpha", 12);
        MidiFiles.write(c, "b.mid", "Alpha", 12);
        MidiFiles.write(c, "short.mid", "Short", 9);
        // This file has no title and is exactly 10 s long. It is accepted, so 10 s itself passes
        // the length rule.
        MidiFiles.write(c, "untitled.mid", null, 10);
        MicroEmu.enableFileSystem(root);

        // The game's classes as the emulator loads them (its resources are read through them).
        MIDlet m = MGuessJobsTest.start();
        try {
            // Classes come from the emulator's loader, not the test's, so the library reads its
            // resources the way the game does.
            ClassLoader game = m.getClass().getClassLoader();
            Class<?> panel = game.loadClass("unnamed.PairIconPanel");
            Object library = game.loadClass("unnamed.MusicLibrary").getConstructor(int.class, panel)
                    .newInstance(2, panel.getConstructor().newInstance());
            Method add = library.getClass().getMethod("addTrack", String.class);
            assertEquals((byte) 0, add.invoke(library, "file:///C:/a.mid"));
            assertEquals((byte) -1, add.invoke(library, "file:///C:/a.mid"), "the same file twice");
            assertEquals((byte) -1, add.invoke(library, "file:///C:/b.mid"), "another file with the same title");
            assertEquals((byte) -2, add.invoke(library, "file:///C:/short.mid"), "under 10 s");
            assertEquals((byte) -3, add.invoke(library, "file:///C:/missing.mid"), "a file that cannot be played");
            assertEquals((byte) 0, add.invoke(library, "file:///C:/untitled.mid"));

            assertArrayEquals(new String[] {"Alpha", "untitled.mid"},
                    (String[]) library.getClass().getMethod("getTitles").invoke(library), "the file's title, else its name");
            // Each clip starts where 10 s are still left: a 12-s track in its first 2 s, a 10-s one at 0.
            Method start = library.getClass().getMethod("getDuration", int.class);
            // Index 0 is a.mid and index 1 is untitled.mid, in the order they were added. The
            // bound 2000000 means a start below 2 s in microseconds: a 12-s track has 2 s of spare
            // length, and a 10-s track has none, so it starts at 0.
            long first = (Long) start.invoke(library, 0);
            assertTrue(first >= 0 && first < 2000000L, "start " + first);
            assertEquals(0L, start.invoke(library, 1));
        } finally {
            // The MIDlet is destroyed even when an assertion fails.
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
            MGuessJobsTest.running = null;
        }
    }
}
