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

/** J2: choosing the music of a single-player game (My music, All folders, Previous), from the menu to the countdown. */
class MusicChoiceTest {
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

    /** Settings record: music, vibration, volume, difficulty, search subfolders, the four file types. */
    static void settings(int difficulty) throws Exception {
        MGuessJobsTest.putSettings(new byte[] {1, 1, 1, (byte) difficulty, 1, 1, 1, 1, 1});
    }

    /** Main menu, New game, Single player: the "Select music" menu. */
    static MIDlet toMusicMenu() throws Exception {
        MIDlet m = MGuessJobsTest.toMenu();
        MGuessJobsTest.keys(m, LEFT);
        MGuessJobsTest.await(m, 453);
        MGuessJobsTest.keys(m, LEFT);
        MGuessJobsTest.await(m, 102);
        return m;
    }

    static Object controller(MIDlet m) throws Exception {
        return MGuessJobsTest.get(m, "AppController", null, "instance");
    }

    static List<String> titles(MIDlet m) throws Exception {
        Object tracks = MGuessJobsTest.get(m, null, controller(m), "trackList");
        return Arrays.asList((String[]) tracks.getClass().getMethod("getTitles").invoke(tracks));
    }

    /** The "Tracks n" message after a full search, then OK: past the game's countdown (403), the game runs (404). */
    static void toCountdown(MIDlet m) throws Exception {
        MGuessGameTest.await(m, 146, 10);
        MGuessJobsTest.keys(m, FIRE);
        MGuessJobsTest.await(m, 404);
    }

    static void restart(MIDlet m) throws Exception {
        MIDletBridge.getMIDletAccess(m).destroyApp(true);
        MGuessJobsTest.running = null;
    }

    @Test
    void myMusicSearchesThePhoneForTheTracksOfTheDifficulty() throws Exception {
        MidiFiles.songs(new File(root, "C:/Pop/Hits"), "Hit", 10, 12);
        MicroEmu.enableFileSystem(root);
        settings(1); // normal: 8 tracks
        MIDlet m = toMusicMenu();
        MGuessJobsTest.keys(m, FIRE);
        toCountdown(m);
        List<String> found = titles(m);
        assertEquals(8, found.size());
        assertEquals(8, found.stream().distinct().filter(t -> t.startsWith("Hit ")).count(), found.toString());
    }

    @Test
    void allFoldersBrowsesIntoAFolderMarksFoldersAndSearchesThem() throws Exception {
        MidiFiles.songs(new File(root, "C:/Music/Rock"), "Rock", 4, 12);
        MidiFiles.songs(new File(root, "C:/Music/Jazz"), "Jazz", 3, 12);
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
        MGuessJobsTest.keys(m, DOWN, DOWN, FIRE);
        MGuessJobsTest.await(m, 404);
        assertEquals(first, titles(m));
    }
}
