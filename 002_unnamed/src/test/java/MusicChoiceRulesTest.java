import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.MicroEmu;

/** The rules the choice of music rests on: what the browser lists, cancel, the folder list kept in RMS, a missing card. */
class MusicChoiceRulesTest {
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    @TempDir
    File root;

    @BeforeEach
    void setUp() {
        MicroEmu.init(null);
    }

    @AfterEach
    void tearDown() throws Exception {
        new MGuessJobsTest().tearDown();
    }

    static Object openAllFolders(MIDlet m) throws Exception {
        MGuessJobsTest.keys(m, DOWN, FIRE);
        MGuessJobsTest.await(m, 102);
        return MGuessJobsTest.canvas(m);
    }

    static Object rows(MIDlet m, Object browser) throws Exception {
        return MGuessJobsTest.rows(MGuessJobsTest.get(m, null, browser, "itemList"));
    }

    @Test
    void theBrowserListsFoldersFirstThenTheMusicFilesOnly() throws Exception {
        File c = new File(root, "C:");
        MidiFiles.write(c, "a.mid", "A", 12);
        MidiFiles.write(c, "B.MID", "B", 12);
        MidiFiles.write(c, ".hidden.mid", "H", 12);
        MidiFiles.write(new File(c, "Sub"), "c.mid", "C", 12);
        new File(c, "notes.txt").createNewFile();
        MicroEmu.enableFileSystem(root);
        MIDlet m = MusicChoiceTest.toMusicMenu();
        Object browser = openAllFolders(m);
        assertEquals(Arrays.asList("Sub", "B.MID", "a.mid"), rows(m, browser));
    }

    @Test
    void cancelEndsTheSearchAndDropsWhatItFound() throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 3, 12); // easy needs 6: the search goes on
        MicroEmu.enableFileSystem(root);
        MIDlet m = MusicChoiceTest.toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 104);
        MGuessJobsTest.keys(m, RIGHT, FIRE); // Cancel, then Close on the prompt
        MGuessJobsTest.await(m, 102);
        assertEquals("HomeScreen2", MGuessJobsTest.canvas(m).getClass().getSimpleName());
        Object tracks = MGuessJobsTest.get(m, null, MusicChoiceTest.controller(m), "trackList");
        assertEquals(0, MGuessJobsTest.get(m, null, tracks, "trackCount"));
    }

    @Test
    void markedFoldersAreKeptForTheNextRun() throws Exception {
        MidiFiles.songs(new File(root, "C:/Rock"), "Rock", 2, 12);
        MidiFiles.songs(new File(root, "C:/Jazz"), "Jazz", 2, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = MusicChoiceTest.toMusicMenu();
        Object browser = openAllFolders(m);
        MGuessJobsTest.keys(m, DOWN, LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // mark Rock
        MGuessJobsTest.keys(m, RIGHT); // back to "Select music": the list is saved
        MGuessJobsTest.await(m, 102);
        MusicChoiceTest.restart(m);
        m = MusicChoiceTest.toMusicMenu();
        browser = openAllFolders(m);
        MGuessJobsTest.keys(m, LEFT, DOWN, DOWN, FIRE); // Selected folders
        assertEquals(Arrays.asList("Rock"), rows(m, browser));
    }

    @Test
    void noCardGivesAMessageThenTheMenuAgain() throws Exception {
        MicroEmu.enableFileSystem(root); // no C: folder
        MIDlet m = MusicChoiceTest.toMusicMenu();
        MGuessJobsTest.keys(m, DOWN, FIRE);
        MGuessJobsTest.await(m, 126);
        assertEquals("AlertView", MGuessJobsTest.canvas(m).getClass().getSimpleName());
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 102);
        assertEquals("HomeScreen2", MGuessJobsTest.canvas(m).getClass().getSimpleName());
    }
}
