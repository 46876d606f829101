import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.microemu.MIDletBridge;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

import support.MicroEmu;

/**
 * Music Game (002): start and splash, main menu, high scores, settings, help, more games, exit; keys as on the device.
 * The screens' widgets: the folder browser's list and the soft-key list, by key and by touch.
 */
class MGuessJobsTest {
    /**
     * Key codes as the emulator sends them. In these tests the left soft key opens or selects and
     * the right one goes back.
     */
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    /**
     * The MIDlet of the current test. start() sets it, tearDown stops it, and the browser tests
     * read it back after helpers that started the game themselves.
     */
    static MIDlet running;

    @BeforeEach
    void setUp() {
        MicroEmu.init(null);
    }

    /** Stops the game's loops, so no thread of it runs on into the next test. */
    @AfterEach
    void tearDown() throws Exception {
        // Cleared before destroyApp, so a failure there does not leave the MIDlet set for the next
        // test.
        MIDlet m = running;
        running = null;
        // -99 is the state the exit test reads after the MIDlet has ended; an ended MIDlet is not
        // destroyed again.
        if (m != null && state(m) > -99) {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
        }
    }

    /**
     * A fresh MIDlet (statics anew) loaded as the emulator loads it: its resource reads (this code
     * reads through Object.class) go to the suite's resources.
     */
    @SuppressWarnings("unchecked")
    static MIDlet start() throws Exception {
        String file = "com/velrerix/mguess/MGuessMIDlet.class";
        String url = MGuessJobsTest.class.getClassLoader().getResource(file).toString();
        // A new loader on every start, so the game's static fields start fresh in each test.
        MIDletClassLoader loader = new MIDletClassLoader(MGuessJobsTest.class.getClassLoader());
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("relaxed");
        loader.configure(config, true);
        // The emulator's own runtime classes are left out of the loader's class preprocessing;
        // only the game's classes pass through it.
        for (Class<?> c : new Class<?>[] {org.microemu.Injected.class, org.microemu.app.util.MIDletThread.class,
                org.microemu.app.util.MIDletTimer.class, org.microemu.app.util.MIDletTimerTask.class}) {
            loader.disableClassPreporcessing(c);
        }
        loader.addURL(new URL(url.substring(0, url.length() - file.length())));
        // Set before start, so the game's very first resource read already goes through this
        // loader.
        MIDletResourceLoader.classLoader = loader;
        running = MicroEmu.start((Class<MIDlet>) loader.loadClass("com.velrerix.mguess.MGuessMIDlet"));
        return running;
    }

    static Object get(MIDlet m, String cls, Object of, String field) throws Exception {
        // With no instance, the class is looked up in the "unnamed" package through the MIDlet's
        // loader, so the static read sees this MIDlet's class and not a copy loaded by the test's
        // loader.
        Class<?> c = of != null ? of.getClass() : m.getClass().getClassLoader().loadClass("unnamed." + cls);
        // getDeclaredField sees only a class's own fields, so the superclasses are tried in turn.
        // If none declares the field, NoSuchFieldException is thrown.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(field);
    }

    static short state(MIDlet m) throws Exception {
        // The field is a short; this cast fails if its type changes.
        return (Short) get(m, "AppController2", null, "state");
    }

    static Object canvas(MIDlet m) throws Exception {
        return get(m, "AppController2", null, "currentCanvas");
    }

    /** Waits for the state machine (50-ms ticks, worker thread) to reach the state. */
    static void await(MIDlet m, int s) throws Exception {
        // At most 100 polls of 50 ms, about 5 s. The assert then reports the state that was
        // actually reached.
        for (int i = 0; i < 100 && state(m) != s; i++) {
            Thread.sleep(50);
        }
        assertEquals(s, state(m));
        // A further 100 ms so the screen of the new state is ready before the test reads it or
        // sends keys.
        Thread.sleep(100);
    }

    static List<String> rows(Object list) throws Exception {
        List<String> r = new ArrayList<>();
        // items is a Vector of row objects, each with getText.
        for (Object item : (java.util.Vector<?>) get(null, null, list, "items")) {
            r.add((String) item.getClass().getMethod("getText").invoke(item));
        }
        return r;
    }

    static List<String> menu(MIDlet m) throws Exception {
        return rows(get(m, null, canvas(m), "menuList"));
    }

    static void keys(MIDlet m, int... codes) throws Exception {
        for (int k : codes) {
            MicroEmu.key(m, k);
            // A 120-ms gap so the game's loop handles each key before the next one arrives.
            Thread.sleep(120);
        }
    }

    static void putSettings(byte[] prefs) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Settings", true);
        // In a store that is still empty this becomes record 1, the record the settings test reads
        // back.
        rs.addRecord(prefs, 0, prefs.length);
        rs.closeRecordStore();
    }

    static MIDlet toMenu() throws Exception {
        MIDlet m = start();
        // 62 is the splash state; FIRE leaves it, and 11 is the state of the main menu.
        await(m, 62);
        keys(m, FIRE);
        await(m, 11);
        return m;
    }

    @Test
    void startShowsSplashThenMenuOnAKey() throws Exception {
        MIDlet m = start();
        await(m, 62);
        assertEquals("SplashScreen", canvas(m).getClass().getSimpleName());
        assertEquals("GestureCanvas", MicroEmu.current(m).getClass().getSimpleName());
        keys(m, FIRE);
        await(m, 11);
        assertEquals("HomeScreen", canvas(m).getClass().getSimpleName());
        // Both stores exist by the time the menu is first reached.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("Settings", "GameSession")));
    }

    @Test
    void mainMenuOpensTheGameTypeAndComesBack() throws Exception {
        MIDlet m = toMenu();
        assertEquals(Arrays.asList("New game", "High scores", "Settings", "Help"), menu(m));
        keys(m, LEFT);
        await(m, 453);
        assertEquals("HomeMenu", canvas(m).getClass().getSimpleName());
        keys(m, RIGHT);
        await(m, 11);
        assertEquals("HomeScreen", canvas(m).getClass().getSimpleName());
    }

    /** HighScores as the game stores them: tables easy, normal, hard (5 x name, score, detail record), then details. */
    static void putHighScores(String name, int score) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("HighScores", true);
        // Records 1-3 are the tables. Only the first entry of the hard table (t == 2) holds the
        // given name and score; its detail int 4 points at record 4, which is written after the
        // loop.
        for (int t = 0; t < 3; t++) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            for (int i = 0; i < 5; i++) {
                boolean entry = t == 2 && i == 0;
                out.writeUTF(entry ? name : "---");
                out.writeShort(entry ? score : 0);
                out.writeInt(entry ? 4 : 0);
            }
            // Each table record ends with one further UTF after its five entries.
            out.writeUTF(name);
            rs.addRecord(bo.toByteArray(), 0, bo.size());
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        // correct answers, quiz points, time text, moves, memory points
        out.writeByte(5);
        out.writeShort(60);
        out.writeUTF("02:10");
        out.writeInt(14);
        // Memory points are the score less the 60 quiz points, so the parts add up to the score:
        // 120 gives 60 + 60.
        out.writeShort(score - 60);
        rs.addRecord(bo.toByteArray(), 0, bo.size());
        rs.closeRecordStore();
    }

    @Test
    void highScoresOpenOnTheTabOfTheChosenDifficultyWithDetails() throws Exception {
        // music, vibration, volume 0, difficulty 2 (hard), subfolders, four file types
        putSettings(new byte[] {1, 1, 0, 2, 1, 1, 1, 1, 1});
        putHighScores("Ann", 120);
        MIDlet m = toMenu();
        // DOWN moves to High scores, the second row of the menu.
        keys(m, DOWN, LEFT);
        await(m, 439);
        assertEquals(Arrays.asList("Single player", "2 players", "3 players", "4 players"),
                rows(get(m, null, canvas(m), "categoryList")));
        keys(m, LEFT);
        await(m, 443);
        Object tables = canvas(m);
        assertEquals("MenuScreen", tables.getClass().getSimpleName());
        // The hard tab (index 2) is the one open, taken from prefs[3] of the stored settings.
        assertEquals(2, get(m, null, tables, "selectedIndex"));
        assertEquals(Arrays.asList("Ann", "---"), Arrays.asList((String[]) get(m, null, tables, "itemLabels")).subList(0, 2));
        assertEquals(120, ((short[]) get(m, null, tables, "itemValues"))[0]);
        // a stored entry opens its details; back returns to the tables
        keys(m, LEFT);
        await(m, 443);
        assertEquals("DetailScreen", canvas(m).getClass().getSimpleName());
        keys(m, RIGHT);
        // No wait is needed: back shows the very same tables object again.
        assertEquals(tables, canvas(m));
        // an empty row offers no details
        keys(m, DOWN, LEFT);
        assertEquals(443, state(m));
        assertEquals(tables, canvas(m));
        keys(m, RIGHT);
        await(m, 439);
        keys(m, RIGHT);
        await(m, 11);
    }

    @Test
    void settingsKeepTheDifficultyApartFromTheVolume() throws Exception {
        // volume 2 (high), difficulty 0 (easy)
        putSettings(new byte[] {1, 1, 2, 0, 1, 1, 1, 1, 1});
        MIDlet m = toMenu();
        keys(m, DOWN, DOWN, LEFT);
        await(m, 411);
        assertEquals("MainScreen", canvas(m).getClass().getSimpleName());
        // Select before the focus moves, on both tabs, chooses nothing and the keys go on working
        keys(m, LEFT, -4, LEFT, -3);
        // down to the difficulty choice, Select steps it to normal, Back saves
        keys(m, DOWN, DOWN, DOWN, DOWN, LEFT, RIGHT);
        await(m, 11);
        RecordStore rs = RecordStore.openRecordStore("Settings", false);
        byte[] prefs = rs.getRecord(1);
        rs.closeRecordStore();
        // The volume stays 2 while the difficulty goes from 0 to 1; the two bytes are separate.
        assertEquals(2, prefs[2]);
        assertEquals(1, prefs[3]);
    }

    @Test
    void helpShowsATopicAndGoesBack() throws Exception {
        MIDlet m = toMenu();
        keys(m, DOWN, DOWN, DOWN, LEFT);
        await(m, 13);
        assertEquals(Arrays.asList("How to play", "Quiz", "Memory", "Finding music", "Multiplayer"), menu(m));
        keys(m, DOWN, LEFT);
        await(m, 14);
        assertEquals("ScrollableText", canvas(m).getClass().getSimpleName());
        assertTrue(((String) get(m, null, canvas(m), "title")).startsWith("Music quiz"));
        keys(m, RIGHT);
        await(m, 13);
        keys(m, RIGHT);
        await(m, 11);
    }

    @Test
    void aHelpTextLongerThanTheWindowScrollsWithItsThumbOnTheTrack() throws Exception {
        MIDlet m = toMenu();
        keys(m, DOWN, DOWN, DOWN, LEFT);
        await(m, 13);
        keys(m, LEFT); // How to play: a line or two more than the window holds
        await(m, 14);
        Object bar = get(m, null, canvas(m), "scrollbar");
        assertEquals(52f, get(m, null, bar, "thumbY")); // the top of the track
        keys(m, DOWN);
        assertTrue((Float) get(m, null, bar, "thumbY") > 52f);
    }

    static void inView(MIDlet m, Object list) throws Exception {
        int first = (Integer) get(m, null, list, "firstVisible");
        int selected = (Integer) list.getClass().getMethod("getSelectedIndex").invoke(list);
        // The window covers firstVisible up to firstVisible + visibleCount - 1. For example, first
        // 5 with count 6 shows rows 5 to 10.
        assertTrue(first <= selected && selected < first + (Integer) get(m, null, list, "visibleCount"),
                "row " + selected + " outside the window from " + first);
    }

    /** Twelve 12-s songs in C:, the folder browser open on them from the music menu. */
    static Object browserOfTwelveSongs(File root) throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 12, 12);
        MicroEmu.enableFileSystem(root);
        return MusicChoiceTest.openAllFolders(MusicChoiceTest.toMusicMenu());
    }

    @Test
    void theBrowserKeepsTheSelectedRowInViewAfterPlayingAFile(@TempDir File root) throws Exception {
        Object browser = browserOfTwelveSongs(root);
        MIDlet m = running;
        Object list = get(m, null, browser, "itemList");
        // Eight DOWNs from row 0 reach index 8.
        keys(m, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // plays the ninth file
        assertEquals("MediaSlider", canvas(m).getClass().getSimpleName());
        keys(m, RIGHT); // stop: back to the list
        assertEquals(browser, canvas(m));
        inView(m, list);
        keys(m, DOWN);
        inView(m, list);
    }

    /** Rows disabled as the game-type and music menus disable theirs; a drag and a tap as the gesture canvas passes them on. */
    @Test
    void theBrowserListStepsOverDisabledRowsByKeyDragAndTap(@TempDir File root) throws Exception {
        Object browser = browserOfTwelveSongs(root);
        MIDlet m = running;
        Object list = get(m, null, browser, "itemList");
        java.lang.reflect.Method enable = list.getClass().getMethod("setItemSelected", int.class, boolean.class);
        for (int i = 0; i < 8; i++) {
            enable.invoke(list, i, false);
        }
        keys(m, DOWN); // past seven disabled rows to the ninth
        assertEquals(8, list.getClass().getMethod("getSelectedIndex").invoke(list));
        inView(m, list);
        // an upward drag with no enabled row above ends where it started
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> browser.getClass().getMethod("onPointerDown", int.class, int.class).invoke(browser, 0, 40));
        assertEquals(8, list.getClass().getMethod("getSelectedIndex").invoke(list));
        // a tap on the fifth row, with disabled rows on either side of it and an enabled one beyond
        enable.invoke(list, 2, true);
        enable.invoke(list, 4, true);
        Object row = ((java.util.Vector<?>) get(m, null, list, "items")).elementAt(4);
        // Offsets of 20 and 10 put the tap inside the row, away from its top-left corner.
        int x = (Integer) row.getClass().getMethod("getX").invoke(row) + 20;
        int y = (Integer) row.getClass().getMethod("getY").invoke(row) + 10;
        browser.getClass().getMethod("onPointerPressed", int.class, int.class).invoke(browser, x, y);
        assertEquals(4, list.getClass().getMethod("getSelectedIndex").invoke(list));
    }

    @Test
    void aTouchOnARowOfTheOptionsListChoosesThatRow(@TempDir File root) throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 2, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = MusicChoiceTest.toMusicMenu();
        MusicChoiceTest.openAllFolders(m);
        keys(m, LEFT); // Options, bottom up: Mark, Info, Selected folders, Search, Select music
        // the middle of the top row's text, drawn above the 43-pixel band in rows of font height + 7
        int font = ((javax.microedition.lcdui.Font) get(m, "MainCanvas", null, "plainFont")).getHeight();
        // The y value takes a 320-pixel screen. With a font 16 pixels high: 320 - 43 - 13 - 8 - 4
        // * 23 = 164.
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().pointerPressed(60, 320 - 43 - 13 - font / 2 - 4 * (font + 7));
        // The press must be handled before FIRE acts on the row it chose.
        MicroEmu.settle(m);
        keys(m, FIRE);
        await(m, 102);
        assertEquals("HomeScreen2", canvas(m).getClass().getSimpleName()); // Select music, not Search
    }

    @Test
    void moreGamesOpensTheLinkOfTheSuite() throws Exception {
        // Set before the game starts and cleared in finally, so the other tests get the menu
        // without More games.
        MicroEmu.appProperty("more_games_status", "on");
        MicroEmu.appProperty("more_games_url", "http://www.example.com/games");
        try {
            MIDlet m = toMenu();
            List<String> entries = menu(m);
            assertEquals("More games", entries.get(entries.size() - 1));
            // Reset so the assert sees only the request made by this key.
            MicroEmu.lastPlatformRequest = null;
            keys(m, DOWN, DOWN, DOWN, DOWN, LEFT);
            assertEquals("http://www.example.com/games", MicroEmu.lastPlatformRequest);
            // the host can open it without closing the game
            assertEquals(11, state(m));
        } finally {
            MicroEmu.appProperty("more_games_status", null);
            MicroEmu.appProperty("more_games_url", null);
        }
    }

    @Test
    void exitStopsTheLoopsAndEndsTheMidlet() throws Exception {
        MIDlet m = toMenu();
        // the MIDlet is gone after the key, so no waiting on its event queue
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(RIGHT);
        // Up to 40 polls of 50 ms, 2 s in all, for the context to be removed.
        for (int i = 0; i < 40 && MIDletBridge.getMIDletContext(m) != null; i++) {
            Thread.sleep(50);
        }
        assertEquals(-99, state(m));
        assertNull(MIDletBridge.getMIDletContext(m));
    }
}
