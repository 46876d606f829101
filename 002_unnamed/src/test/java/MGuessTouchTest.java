import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import support.MicroEmu;

/** Music Game (002) by touch: taps on the main menu and on the memory game's board and soft keys, as a touch device with Nokia gestures sends them. */
class MGuessTouchTest {
    /**
     * Key code of the left soft key, which the menus and the game take as their left-hand command.
     */
    static final int LEFT = -6;

    @TempDir
    File root;

    @BeforeEach
    void setUp() {
        MicroEmu.init(null);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Reuses the other test class's teardown, so every test here ends the running MIDlet the
        // same way.
        new MGuessJobsTest().tearDown();
    }

    static Object get(MIDlet m, Object of, String field) throws Exception {
        return MGuessJobsTest.get(m, null, of, field);
    }

    /** A tap as the device sends it: touch-down and release on the canvas, then the tap gesture, on the event thread. */
    static void tap(MIDlet m, int x, int y) throws Exception {
        // Press and release go to the canvas before the gesture, in the order a device with Nokia
        // gestures sends them. A handler that reacts to the pointer events as well as to the tap
        // is tested as it runs on the phone.
        DisplayAccess device = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        device.pointerPressed(x, y);
        device.pointerReleased(x, y);
        Object canvas = MicroEmu.current(m);
        ClassLoader loader = canvas.getClass().getClassLoader();
        Class<?> event = loader.loadClass("com.nokia.mid.ui.gestures.GestureEvent");
        Object gesture = Proxy.newProxyInstance(loader, new Class<?>[] {event}, (p, method, args) -> switch (method.getName()) {
            case "getType" -> 1;
            case "getStartX" -> x;
            case "getStartY" -> y;
            default -> 0;
        });
        // Looked up through the canvas's own class loader: the gesture classes there are the ones
        // its gestureAction signature names.
        Method action = canvas.getClass().getMethod("gestureAction", Object.class,
                loader.loadClass("com.nokia.mid.ui.gestures.GestureInteractiveZone"), event);
        // Run with callSerially so the gesture is handled on the event thread, in line with key,
        // paint and pointer events rather than racing them.
        Display.getDisplay(m).callSerially(() -> {
            try {
                action.invoke(canvas, canvas, null, gesture);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // Waits until the queued call and whatever it starts have run, so the caller can check the
        // state right away.
        MicroEmu.settle(m);
    }

    @Test
    void aTapOnAnEntryOfTheMainMenuOpensIt() throws Exception {
        MIDlet m = MGuessJobsTest.toMenu();
        // The point (100, 94) lies on the High scores entry; the categories listed below show that
        // screen opened.
        tap(m, 100, 94); // High scores
        MGuessJobsTest.await(m, 439);
        assertEquals(Arrays.asList("Single player", "2 players", "3 players", "4 players"),
                MGuessJobsTest.rows(get(m, MGuessJobsTest.canvas(m), "categoryList")));
    }

    @Test
    void aTapOnATopicOfTheHelpOpensIt() throws Exception {
        MIDlet m = MGuessJobsTest.toMenu();
        // Down three times, then the left soft key, to reach the help topics.
        MGuessJobsTest.keys(m, -2, -2, -2, LEFT);
        MGuessJobsTest.await(m, 13);
        // The second row is tapped at its own reported position. The offset of 20, 10 puts the tap
        // inside the row, not on its edge.
        Object row = ((java.util.Vector<?>) get(m, get(m, MGuessJobsTest.canvas(m), "menuList"), "items")).elementAt(1);
        tap(m, (Integer) row.getClass().getMethod("getX").invoke(row) + 20, (Integer) row.getClass().getMethod("getY").invoke(row) + 10);
        MGuessJobsTest.await(m, 14);
        assertEquals("ScrollableText", MGuessJobsTest.canvas(m).getClass().getSimpleName());
    }

    /** Six 12-s songs in C:, a new game without the quiz, on from the listening stage: the memory game runs (its state 1). */
    MIDlet toMemoryGame() throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 6, 12);
        MicroEmu.enableFileSystem(root);
        MIDlet m = MusicChoiceTest.toMusicMenu();
        MGuessGameTest.toGame(m);
        MGuessGameTest.keys(m, LEFT);
        MGuessGameTest.await(m, 404, 4);
        Object game = get(m, MGuessGameTest.screen(m), "memoryGame");
        // The wait below clamps to 0 with Math.max because Thread.sleep rejects a negative time,
        // which it would get once the 4 s are already past.
        assertEquals(1, get(m, game, "state"));
        // the board takes touches once the countdown's 3 s and one more have passed
        Thread.sleep(Math.max(0, (Long) get(m, MGuessGameTest.screen(m), "startTime") + 4000 - System.currentTimeMillis()));
        return m;
    }

    @Test
    void theLeftSoftKeyPicksTheCardUnderTheCursorOnce() throws Exception {
        MIDlet m = toMemoryGame();
        Object game = get(m, MGuessGameTest.screen(m), "memoryGame");
        Object board = get(m, game, "board");
        int[][] cards = (int[][]) get(m, game, "cardPairs");
        // Finds the first card whose song differs from card 0's. Picking it after card 0 is then
        // sure to be a miss.
        int other = 1;
        while (cards[other][0] == cards[0][0]) {
            other++;
        }
        MGuessGameTest.pick(m, board, 0);
        // a tap on another song's card moves the cursor there, Select on the touch screen picks it: a miss
        Object icon = ((Object[]) get(m, board, "iconGroup"))[other];
        // A tap at the card icon's own position; the check after it proves the tap only moved the
        // cursor.
        tap(m, (Integer) get(m, icon, "positionX"), (Integer) get(m, icon, "positionY"));
        assertEquals(other, get(m, board, "index"));
        // The point (40, 300) is the on-screen Select.
        tap(m, 40, 300);
        // One miss and one move prove that a single Select picks the card once, not again for the
        // gesture that follows the press.
        assertEquals(1, get(m, game, "misses"));
        assertEquals(1, get(m, game, "moves"));
        assertEquals(false, get(m, game, "busy"), "no card waits for its pair");
    }
}
