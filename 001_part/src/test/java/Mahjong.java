import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import support.MicroEmu;

/** One Mahjong MIDlet started in the headless emulator with its own copies of the game classes (fresh statics). */
final class Mahjong {
    /**
     * Key codes sent through MicroEmu.key: FIRE confirms and PAUSE is the right soft key that
     * pauses play.
     */
    static final int FIRE = -5, PAUSE = -7;
    final MIDlet midlet;
    /**
     * Game classes are loaded through this MIDlet's own loader, so reflection reads this run's
     * statics and not those of another start.
     */
    private final ClassLoader classes;

    private Mahjong(MIDlet midlet) {
        this.midlet = midlet;
        this.classes = midlet.getClass().getClassLoader();
    }

    /** A fresh RMS (memory) for the next start. */
    static void freshDevice() {
        MicroEmu.init(null);
        // A locale that is already set is kept; "en" is used only when none is set.
        if (System.getProperty("microedition.locale") == null) {
            System.setProperty("microedition.locale", "en");
        }
    }

    /**
     * Every MIDlet started since the last stopAll, so each test can end all of them.
     */
    private static final java.util.List<MIDlet> running = new java.util.ArrayList<>();

    @SuppressWarnings("unchecked")
    static Mahjong start() throws Exception {
        MIDlet m = MicroEmu.start((Class<MIDlet>) MicroEmu.fresh("MJ"));
        running.add(m);
        return new Mahjong(m);
    }

    /** Ends the MIDlets a test started (as the device's exit does), so their games stop painting. */
    static void stopAll() throws Exception {
        for (MIDlet m : running) {
            // A MIDlet that has already exited has no context and is skipped.
            if (org.microemu.MIDletBridge.getMIDletContext(m) != null) {
                org.microemu.MIDletBridge.getMIDletAccess(m).destroyApp(true);
            }
        }
        running.clear();
    }

    static void putRecord(String store, String data) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // writeUTF prefixes a two-byte length. record reads the value back with readUTF, so each
        // record holds one such string.
        new DataOutputStream(bo).writeUTF(data);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(bo.toByteArray(), 0, bo.size());
        rs.closeRecordStore();
    }

    static String record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // Record ids start at 1, and only the first record is read. An empty store gives null, and
        // opening with create true means a missing store gives null too.
        byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        rs.closeRecordStore();
        return b == null ? null : new java.io.DataInputStream(new java.io.ByteArrayInputStream(b)).readUTF();
    }

    // ---- the game's own fields and methods (static unless an object is given)

    Class<?> cls(String name) throws Exception {
        return classes.loadClass(name);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String cls, String name) throws Exception {
        return field(cls(cls), name).get(null);
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls(cls), name).set(null, value);
    }

    /** A GameCanvas static. */
    Object gc(String name) throws Exception {
        return get("GameCanvas", name);
    }

    int gcInt(String name) throws Exception {
        return (Integer) gc(name);
    }

    int gcInt(String name, int index) throws Exception {
        return ((int[]) gc(name))[index];
    }

    void gcSet(String name, Object value) throws Exception {
        set("GameCanvas", name, value);
    }

    static Object of(Object obj, String name) throws Exception {
        return field(obj.getClass(), name).get(obj);
    }

    static void put(Object obj, String name, Object value) throws Exception {
        field(obj.getClass(), name).set(obj, value);
    }

    Object call(String cls, String name, Object... args) throws Exception {
        return invokeOn(cls(cls), null, name, args);
    }

    static Object invoke(Object obj, String name, Object... args) throws Exception {
        return invokeOn(obj.getClass(), obj, name, args);
    }

    /** Calls c's method of that name and arity on obj (null: a static method). */
    private static Object invokeOn(Class<?> c, Object obj, String name, Object... args) throws Exception {
        // The first declared method with that name and arity is called. Overloads of equal arity
        // are not told apart, and inherited methods are not searched.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(obj, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object tile(int key) throws Exception {
        // For example, key 30 gives suit 3, rank 3.
        return cls("Tile").getConstructor(int.class, int.class).newInstance(key / 9, key % 9);
    }

    static int tileKey(Object tile) throws Exception {
        return (Integer) invoke(tile, "key");
    }

    Object seat(int i) throws Exception {
        return ((Object[]) gc("players"))[i];
    }

    Object hand(int i) throws Exception {
        return of(seat(i), "hand");
    }

    /** The seat's concealed tiles as keys (suit * 9 + rank). */
    int[] tiles(int i) throws Exception {
        Object h = hand(i);
        // Only the first tileCount slots of tiles are live.
        int n = (Integer) of(h, "tileCount");
        int[] keys = new int[n];
        for (int j = 0; j < n; j++) {
            keys[j] = tileKey(((Object[]) of(h, "tiles"))[j]);
        }
        return keys;
    }

    /** Gives the seat exactly these concealed tiles and no melds. */
    void deal(int i, int... keys) throws Exception {
        Object h = hand(i);
        Object[] tiles = (Object[]) of(h, "tiles");
        // Clearing first leaves no tile from the old hand past keys.length.
        java.util.Arrays.fill(tiles, null);
        for (int j = 0; j < keys.length; j++) {
            tiles[j] = tile(keys[j]);
        }
        put(h, "tileCount", keys.length);
        put(h, "meldCount", 0);
        // The hand is sorted afterwards, so tiles(i) can list the keys in a different order from
        // the one passed here.
        invoke(seat(i), "sortTiles");
    }

    /** Makes the tile the next one drawn from the front of the wall. */
    void nextDraw(int key) throws Exception {
        Object deck = gc("deck");
        Object[] wall = (Object[]) of(deck, "tileArray");
        // The tile at head is retyped in place, so that key then occurs one time more than usual
        // in the wall.
        invoke(wall[(Integer) of(deck, "head")], "setPosition", key / 9, key % 9);
    }

    int state() throws Exception {
        return gcInt("currentState");
    }

    int screen() throws Exception {
        return (Integer) get("GameCanvas2", "currentScreen");
    }

    // ---- the device

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the event thread, between two paints. */
    void ui(Step step) throws Exception {
        // Holds what the step threw so it can be rethrown on the test thread. An Error, such as a
        // failed assertion, stays an Error.
        Throwable[] failed = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        MicroEmu.flush(midlet);
        if (failed[0] instanceof Error) {
            throw (Error) failed[0];
        } else if (failed[0] != null) {
            throw (Exception) failed[0];
        }
    }

    Mahjong key(int... codes) throws Exception {
        for (int code : codes) {
            MicroEmu.key(midlet, code);
        }
        return this;
    }

    Mahjong command(String label) throws Exception {
        MicroEmu.command(midlet, label);
        return this;
    }

    Displayable current() throws Exception {
        return MicroEmu.current(midlet);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Waits (frames come every 300 ms) until the check holds. */
    void until(String what, Check check) throws Exception {
        // 400 tries of 50 ms give about 20 s before the final check.
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            // With MJ_TRACE set, a line is printed every 6th try, that is every 300 ms, about once
            // per frame.
            if (System.getenv("MJ_TRACE") != null && i % 6 == 0) {
                System.err.println("TRACE " + what + " state " + state() + " player " + gc("currentPlayer") + " screen " + screen() + " " + current().getClass().getName() + " played " + gc("playedCount"));
            }
            Thread.sleep(50);
        }
        // The check runs once more, so a condition met during the last sleep still passes.
        assertTrue(check.ok(), "timed out waiting for " + what);
    }

    /** The labels of the commands on the current screen, sorted. */
    java.util.List<String> commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (Object c : (java.util.Vector<?>) m.invoke(current())) {
            labels.add(((javax.microedition.lcdui.Command) c).getLabel());
        }
        // Sorted so tests compare with alphabetical lists, whatever order the commands were added
        // in.
        java.util.Collections.sort(labels);
        return labels;
    }

    boolean showing(String className) throws Exception {
        return current().getClass().getName().equals(className);
    }

    /** Waits for the menu and gives its entries. */
    java.util.List<String> menu() throws Exception {
        until("menu", () -> current() instanceof List);
        List list = (List) current();
        java.util.List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** Picks a menu entry by its text. */
    Mahjong choose(String entry) throws Exception {
        int index = menu().indexOf(entry);
        assertTrue(index >= 0, entry + " not in " + menu());
        ((List) current()).setSelectedIndex(index, true);
        return command("Select");
    }

    /** From the menu: new game, intro, character select (portrait moved right by seedSteps), round screen 20. */
    Mahjong newGame(int seedSteps) throws Exception {
        choose("New game");
        // Screen 26 shown on GameCanvas2 is the intro.
        until("intro", () -> screen() == 26 && showing("GameCanvas2"));
        command("Continue");
        until("character select", () -> screen() == 3);
        for (int i = 0; i < seedSteps; i++) {
            // -4 is the right key; each press moves the portrait one step.
            key(-4);
        }
        command("Continue");
        until("round screen", () -> screen() == 20 && showing("GameCanvas2"));
        return this;
    }

    /**
     * Play on a result screen gives the ranking. MicroEmulator calls hideNotify when the shown canvas is set
     * current again, which pauses the game to the menu; Resume goes back to the ranking.
     */
    Mahjong toRanking() throws Exception {
        command("Continue");
        // The menu shows only if the canvas change paused the game.
        if (current() instanceof List) {
            choose("Resume");
        }
        until("ranking", () -> screen() == 14 && showing("GameCanvas2"));
        return this;
    }

    /** From the round screen: Continue starts the hand; the local player deals, so waits for the own turn. */
    Mahjong play() throws Exception {
        command("Continue");
        // State 6 is the local seat's own turn.
        until("own turn", () -> showing("GameCanvas") && state() == 6);
        return this;
    }
}
