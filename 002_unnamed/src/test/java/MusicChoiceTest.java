/*
 * Drives the music choice of a single-player game through the emulator. Each test writes MIDI
 * files under its temp folder, enables that folder as the device file system, walks the menus with
 * key codes and reads the game's fields by reflection. The static helpers chain in a fixed order:
 * toMusicMenu, then openAllFolders or a key on the menu, then toCountdown, then titles. restart
 * destroys the MIDlet so that a later toMusicMenu starts a new one, which is how the Previous and
 * saved-folder tests check what outlasts a run. Other test classes reuse these helpers.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.microemu.MIDletBridge;

import support.MicroEmu;

/** Choosing the music of a single-player game (My music, All folders, Previous), from the menu to the countdown. */
class MusicChoiceTest {
    /**
     * Key codes for the left and right soft keys, fire and down, sent through MGuessJobsTest.keys
     * and compared against no other value here.
     */
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    @TempDir
    File root;

    @BeforeEach
    void setUp() {
        MicroEmu.init(null);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Cleanup is written once in MGuessJobsTest and is reused through a throwaway instance of
        // it.
        new MGuessJobsTest().tearDown();
    }

    /** Settings record: music, vibration, volume, difficulty, search subfolders, the four file types. */
    static void settings(int difficulty) throws Exception {
        // Nine bytes in the order the comment above lists, with every byte 1 except difficulty;
        // settings(1) gives nine 1s. The only caller runs it before toMusicMenu starts the MIDlet.
        MGuessJobsTest.putSettings(new byte[] {1, 1, 1, (byte) difficulty, 1, 1, 1, 1, 1});
    }

    /** Main menu, New game, Single player: the "Select music" menu. */
    static MIDlet toMusicMenu() throws Exception {
        MIDlet m = MGuessJobsTest.toMenu();
        MGuessJobsTest.keys(m, LEFT);
        // Each press waits for the next awaited state, so the second LEFT reaches the new screen
        // and not the main menu.
        MGuessJobsTest.await(m, 453);
        MGuessJobsTest.keys(m, LEFT);
        MGuessJobsTest.await(m, 102);
        return m;
    }

    static Object controller(MIDlet m) throws Exception {
        // The class name with a null object reads a static field. Other calls pass a null name and
        // an object.
        return MGuessJobsTest.get(m, "AppController", null, "instance");
    }

    static List<String> titles(MIDlet m) throws Exception {
        Object tracks = MGuessJobsTest.get(m, null, controller(m), "trackList");
        // getTitles is called through reflection on the controller's trackList. Its order matters,
        // because the Previous test compares whole lists.
        return Arrays.asList((String[]) tracks.getClass().getMethod("getTitles").invoke(tracks));
    }

    /** The "Tracks n" message after a full search, then OK: past the game's countdown (403), the game runs (404). */
    static void toCountdown(MIDlet m) throws Exception {
        MGuessGameTest.await(m, 146, 10);
        // FIRE is the OK of the "Tracks n" message. Without it the game stays on the message and
        // the wait for 404 cannot end.
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 404);
    }

    static void restart(MIDlet m) throws Exception {
        MIDletBridge.getMIDletAccess(m).destroyApp(true);
        // TrackRulesTest clears this field the same way after its own destroyApp, leaving no
        // MIDlet marked as running.
        MGuessJobsTest.running = null;
    }

    @Test
    void myMusicSearchesThePhoneForTheTracksOfTheDifficulty() throws Exception {
        MidiFiles.songs(new File(root, "C:/Pop/Hits"), "Hit", 10, 12);
        MicroEmu.enableFileSystem(root);
        // Ten files are available but normal difficulty takes eight, so the search must stop at
        // the difficulty's count.
        settings(1); // normal: 8 tracks
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        toCountdown(m);
        List<String> found = titles(m);
        assertEquals(8, found.size());
        // Eight distinct titles out of eight found means no title repeats and nothing outside "Hit
        // " was taken. found.toString() is the failure message.
        assertEquals(8, found.stream().distinct().filter(t -> t.startsWith("Hit ")).count(), found.toString());
    }

    @Test
    void allFoldersBrowsesIntoAFolderMarksFoldersAndSearchesThem() throws Exception {
        MidiFiles.songs(new File(root, "C:/Music/Rock"), "Rock", 4, 12);
        MidiFiles.songs(new File(root, "C:/Music/Jazz"), "Jazz", 3, 12);
        // Six root files would meet the easy count on their own. The six-track result must
        // therefore come from the marked folders only.
        MidiFiles.songs(new File(root, "C:"), "Other", 6, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, DOWN, FIRE);
        MGuessJobsTest.await(m, 102);
        Object browser = MGuessJobsTest.canvas(m);
        assertEquals("FileBrowserScreen", browser.getClass().getSimpleName());
        MGuessJobsTest.keys(m, FIRE); // open Music
        MGuessJobsTest.await(m, 102);
        assertEquals(Arrays.asList("Jazz", "Rock"), MGuessJobsTest.rows(MGuessJobsTest.get(m, null, browser, "itemList")));
        // Options (the list opens at its top: Select music, Search, Selected folders, Info, Mark)
        MGuessJobsTest.keys(m, LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // mark Jazz
        // DOWN first moves the cursor from Jazz to Rock. Options opens at its top again, so the
        // same four DOWNs reach Mark.
        MGuessJobsTest.keys(m, DOWN, LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // mark Rock
        MGuessJobsTest.keys(m, LEFT, DOWN, FIRE); // search
        toCountdown(m);
        List<String> found = titles(m);
        assertEquals(6, found.size());
        assertTrue(found.stream().allMatch(t -> t.startsWith("Rock ") || t.startsWith("Jazz ")), found.toString());
    }

    @Test
    void previousTakesTheSetOfTheLastGameOfTheDifficulty() throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 9, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        toCountdown(m);
        List<String> first = titles(m);
        restart(m);
        m = toMusicMenu();
        // Previous is the third entry, and the game reaches 404 with no search message in between.
        MGuessJobsTest.keys(m, DOWN, DOWN, FIRE);
        MGuessJobsTest.await(m, 404);
        // Equal lists, order included, show that Previous reuses the first game's set.
        assertEquals(first, titles(m));
    }

    // The rules the choice rests on: what the browser lists, cancel, the folder list kept in RMS, a missing card.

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
        new File(c, "Empty").mkdir();
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        Object browser = openAllFolders(m);
        // Folders come before files. .hidden.mid and notes.txt are dropped. "B.MID" passes
        // although its extension is upper case, and it sorts before "a.mid", as upper case does in
        // Java's natural String order.
        assertEquals(Arrays.asList("Empty", "Sub", "B.MID", "a.mid"), rows(m, browser));
        // an empty folder takes the arrow keys, and back leaves it
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 102);
        assertEquals(Arrays.asList(), rows(m, browser));
        // Arrow keys on the empty listing must not fail. RIGHT then goes back to C:, which is
        // listed as before.
        MGuessJobsTest.keys(m, DOWN, -1, RIGHT);
        MGuessJobsTest.await(m, 102);
        assertEquals(Arrays.asList("Empty", "Sub", "B.MID", "a.mid"), rows(m, browser));
    }

    @Test
    void theBrowserOpensOnADeviceThatNamesItsCardButNoTonesFolder() throws Exception {
        MidiFiles.songs(new File(root, "C:/Music"), "Song", 2, 12);
        MicroEmu.enableFileSystem(root);
        System.setProperty("fileconn.dir.memorycard", "file:///C:/");
        System.setProperty("fileconn.dir.memorycard.name", "Memory card/");
        try {
            MIDlet m = toMusicMenu();
            assertEquals(Arrays.asList("Music"), rows(m, openAllFolders(m)));
        } finally {
            System.clearProperty("fileconn.dir.memorycard");
            System.clearProperty("fileconn.dir.memorycard.name");
        }
    }

    @Test
    void tooFewLongSongsEndInNotEnoughMusic() throws Exception {
        MidiFiles.songs(new File(root, "C:/Pop"), "Hit", 4, 12); // easy needs 6
        // 4 + 1 = 5 tracks found against the 6 that easy needs, so the message reads "5 of 6".
        MidiFiles.songs(new File(root, "C:/Solo/One"), "Solo", 1, 12); // one file: only the folder scan takes it
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        MGuessGameTest.await(m, 109, 20);
        assertEquals("Not enough music found (5 of 6).", MGuessJobsTest.get(m, null, MGuessJobsTest.canvas(m), "message"));
    }

    @Test
    void cancelEndsTheSearchAndDropsWhatItFound() throws Exception {
        // Three files are fewer than the six needed, so the search is still going when the test
        // presses Cancel.
        MidiFiles.songs(new File(root, "C:"), "Song", 3, 12); // easy needs 6: the search goes on
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 104);
        MGuessJobsTest.keys(m, RIGHT, FIRE); // Cancel, then Close on the prompt
        MGuessJobsTest.await(m, 102);
        assertEquals("HomeScreen2", MGuessJobsTest.canvas(m).getClass().getSimpleName());
        Object tracks = MGuessJobsTest.get(m, null, controller(m), "trackList");
        // A trackCount of 0 shows that the tracks found before the cancel were dropped.
        assertEquals(0, MGuessJobsTest.get(m, null, tracks, "trackCount"));
    }

    @Test
    void markedFoldersAreKeptForTheNextRun() throws Exception {
        MidiFiles.songs(new File(root, "C:/Rock"), "Rock", 2, 12);
        MidiFiles.songs(new File(root, "C:/Jazz"), "Jazz", 2, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = toMusicMenu();
        Object browser = openAllFolders(m);
        // Jazz sorts first, so DOWN puts the cursor on Rock before Options, four DOWNs and FIRE
        // mark it.
        MGuessJobsTest.keys(m, DOWN, LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // mark Rock
        MGuessJobsTest.keys(m, RIGHT); // back to "Select music": the list is saved
        MGuessJobsTest.await(m, 102);
        restart(m);
        m = toMusicMenu();
        browser = openAllFolders(m);
        // "Selected folders" is the third Options entry.
        MGuessJobsTest.keys(m, LEFT, DOWN, DOWN, FIRE); // Selected folders
        assertEquals(Arrays.asList("Rock"), rows(m, browser));
    }

    @Test
    void noCardGivesAMessageThenTheMenuAgain() throws Exception {
        // No songs are written, so no C: folder exists under root.
        MicroEmu.enableFileSystem(root); // no C: folder
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, DOWN, FIRE);
        MGuessJobsTest.await(m, 126);
        assertEquals("AlertView", MGuessJobsTest.canvas(m).getClass().getSimpleName());
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 102);
        assertEquals("HomeScreen2", MGuessJobsTest.canvas(m).getClass().getSimpleName());
    }
}
