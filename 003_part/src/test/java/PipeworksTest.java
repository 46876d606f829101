/*
 * Launches the MIDlet in a headless emulator for each test and drives it the way a user would, by
 * choosing list items, sending commands and pressing keys, then checks the screens, statics and
 * record stores that result. The game loop handles keys on its own thread, so the tests that use
 * it poll with waitFor rather than checking at once. The second group calls GameState's static
 * rules (flowStep, place, delay, save and load) directly on a board built by board(), with no game
 * thread running.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** Pipeworks: each job of the MIDlet in the headless emulator, then the game's rules. */
class PipeworksTest {
    /**
     * Set by start(); canvas is the first screen the MIDlet shows, and choose() sends list
     * selections to it.
     */
    PipeworksMidlet midlet;
    MainCanvas canvas;

    /**
     * Statics outlive each test in one JVM, so the ones the launch and the game read are set back
     * to their start values here.
     */
    @BeforeEach
    void fresh() {
        MicroEmu.init(null);
        // statics a new VM would start with
        GameState.highScoreShown = false;
        GameState.startOption = 0;
        GameState.ready = false;
        GameState.level = GameState.score = GameState.lives = 0;
        MainCanvas.showIntro = true;
        MainCanvas.menuLevel = 0;
        MainCanvas.pendingThread = null;
    }

    /**
     * With ready false the game loop of any game still running ends, because its while condition
     * checks ready; the timer, the tune and the instance are cleared so the next start begins from
     * scratch.
     */
    @AfterEach
    void stop() {
        GameState.ready = false;
        if (MainCanvas.timer != null) {
            MainCanvas.timer.cancel();
        }
        GameState.stopTune();
        PipeworksMidlet.instance = null;
    }

    // ---- driving ----

    void start() throws Exception {
        midlet = MicroEmu.start(PipeworksMidlet.class);
        canvas = (MainCanvas) MicroEmu.current(midlet);
    }

    /** Starts and skips the intro with a key. */
    void menu() throws Exception {
        start();
        // Any key skips the intro, and the menu is expected to be current at once, with no
        // waiting.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertSame(MainCanvas.mainMenu, MicroEmu.current(midlet));
    }

    Displayable current() throws Exception {
        return MicroEmu.current(midlet);
    }

    /**
     * Finds the item by its text, selects it and sends SELECT_COMMAND to the canvas as the list's
     * listener would. If the item is missing the test fails and lists the items that were there.
     */
    void choose(List list, String item) throws Exception {
        int i = items(list).indexOf(item);
        assertTrue(i >= 0, item + " in " + items(list));
        list.setSelectedIndex(i, true);
        canvas.commandAction(List.SELECT_COMMAND, list);
        MicroEmu.flush(midlet);
    }

    static java.util.List<String> items(List list) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getString(i));
        }
        return items;
    }

    /**
     * Polls every 20 ms for up to 8 s and fails with the given name on a timeout. The display work
     * queued meanwhile is flushed before the test goes on.
     */
    void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
        MicroEmu.flush(midlet);
    }

    /**
     * Waits until the game canvas exists, ready is set and the canvas is displayed, so keys sent
     * next reach a running loop.
     */
    GameState game() throws Exception {
        waitFor("the game screen", () -> GameState.gameScreen != null && GameState.ready
                && GameState.gameScreen == displayed());
        return (GameState) GameState.gameScreen;
    }

    Displayable displayed() {
        return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Reads a private Command field by reflection, for commands that have no accessor.
     */
    static Command command(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Command) f.get(owner);
    }

    /**
     * Appends a record, so the data is record 1 only in an empty store; record() reads record 1.
     */
    static void store(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    static DataInputStream record(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Each value becomes a 4-byte int in the same order saveGame writes them: level, score, lives.
     */
    static byte[] ints(int... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    /** Starts with a saved game of these level, score and lives, at the menu. */
    void savedMenu(int level, int score, int lives) throws Exception {
        // The settings record is stored too; menuShowsContinueOnlyWithASave shows that with it
        // present the menu offers Continue.
        store("settings", new byte[] {1, 1, 60, 1});
        store("Pipeworks Save", ints(level, score, lives));
        menu();
    }

    /** Starts with a saved game of these level, score and lives, and continues it. */
    GameState continueSaved(int level, int score, int lives) throws Exception {
        savedMenu(level, score, lives);
        choose(MainCanvas.mainMenu, "Continue");
        return game();
    }

    /** Moves the cursor with the arrow keys and lays straight pipes from the source's outlet, up to the edge. */
    int layPipes(GameState game, int most) throws Exception {
        // Starts at the cell next to the source in the outlet's direction and walks straight on,
        // one cell per piece, until the edge or until most pieces are laid.
        int d = GameState.srcDir;
        int x = GameState.srcX + GameState.DX[d], y = GameState.srcY + GameState.DY[d];
        int laid = 0;
        for (; laid < most && x >= 0 && y >= 0 && x < GameState.COLS && y < GameState.ROWS; x += GameState.DX[d], y += GameState.DY[d]) {
            while (GameState.cursorX != x || GameState.cursorY != y) {
                int cx = GameState.cursorX, cy = GameState.cursorY;
                // getKeyCode gives the device key for a game action, which handleKey maps back
                // with getGameAction. The cursor moves one cell per key, on the loop thread, hence
                // the wait after each key.
                game.keyPressed(game.getKeyCode(cx < x ? Canvas.RIGHT : cx > x ? Canvas.LEFT : cy < y ? Canvas.DOWN : Canvas.UP));
                waitFor("the cursor", () -> GameState.cursorX != cx || GameState.cursorY != cy);
            }
            // Forces a straight piece along the direction: an even d (north or south) gives type
            // 1, vertical; an odd d gives type 0, horizontal. For example, srcDir 1 (east) gives
            // type 0, whose openings 10 are east (2) and west (8).
            GameState.next = d % 2 == 0 ? 1 : 0;
            game.keyPressed(game.getKeyCode(Canvas.FIRE));
            int px = x, py = y;
            // The cell may hold a piece left from an earlier board only if loadLevel did not clear
            // it; after a fresh level the cell is null until FIRE is handled.
            waitFor("the piece", () -> GameState.board[px][py] != null);
            laid++;
        }
        return laid;
    }

    // ---- jobs ----

    @Test
    void launchShowsIntroThenMenu() throws Exception {
        start();
        // The flow step settings as loaded at launch; flowDelayShrinksPerLevelByDifficulty works
        // from the same numbers.
        assertEquals(600, GameSettings.initialSpeed);
        assertEquals(100, GameSettings.speedIncrement);
        assertEquals(100, GameSettings.minimalSpeed);
        assertNotNull(PipeworksMidlet.highScoreCanvas);
        assertTrue(GameState.tune != null, "title tune started with sound on");
        // The intro gives way to the menu by itself here, with no key pressed.
        waitFor("the menu after the intro", () -> displayed() == MainCanvas.mainMenu);
        assertEquals("Pipeworks", MainCanvas.mainMenu.getTitle());
    }

    @Test
    void menuShowsContinueOnlyWithASave() throws Exception {
        menu();
        assertEquals(java.util.List.of("New game", "High scores", "Options", "Help"), items(MainCanvas.mainMenu));
        // stop and fresh are run by hand to restart the MIDlet within one test, this time with a
        // settings record already stored.
        stop();
        fresh();
        store("settings", new byte[] {1, 1, 60, 1});
        menu();
        assertEquals(java.util.List.of("Continue", "New game", "High scores", "Options", "Help"),
                items(MainCanvas.mainMenu));
    }

    @Test
    void newGameLaysPipesAndWaterScores() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "New game");
        GameState game = game();
        assertEquals(0, GameState.level);
        assertEquals(GameState.LIVES, GameState.lives);
        assertTrue(MainCanvas.hasSave);
        assertFalse(GameState.tune != null, "tune stops in the game");
        // At most needed() - 1 pieces, so the water can never clear the level and must spill at
        // the end of the laid row.
        int laid = layPipes(game, GameState.needed() - 1);
        PipeSegment[][] board = GameState.board;
        // With both values at 20, delay() at level 0 gives 20 ms a step.
        GameSettings.initialSpeed = GameSettings.minimalSpeed = 20;
        org.microemu.MIDletBridge.getMIDletAccess(midlet).pauseApp(); // as the host pauses the MIDlet
        // While paused, handleKey only clears paused, so this first 0 key does not start the
        // water, as the next assertion shows.
        game.keyPressed(Canvas.KEY_NUM0); // only resumes
        waitFor("the key", () -> GameState.pendingInput.isEmpty());
        assertTrue(GameState.waitSteps > 0);
        // Unpaused now, the 0 key sets waitSteps to 0 and the water leaves at once.
        game.keyPressed(Canvas.KEY_NUM0);
        waitFor("the spill off the edge", () -> GameState.lives == GameState.LIVES - 1);
        // Every laid piece is filled before the spill, at 10 points each.
        assertEquals(10 * laid, GameState.score);
        // After the message time, endMessage loads a new level, which replaces the board array.
        waitFor("the level restarted", () -> GameState.board != board);
    }

    @Test
    void continueResumesSavedLevelScoreAndLives() throws Exception {
        savedMenu(2, 300, 2);
        // New game over a save asks first; Cancel returns to the menu and keeps the save.
        choose(MainCanvas.mainMenu, "New game");
        MicroEmu.command(midlet, "Cancel"); // keeps the save
        choose(MainCanvas.mainMenu, "Continue");
        game();
        assertEquals(2, GameState.level);
        assertEquals(300, GameState.score);
        // The resumed game keeps the saved 2 lives rather than LIVES, and the constructor has set
        // startOption back to 0.
        assertEquals(2, GameState.lives);
        assertEquals(0, GameState.startOption);
    }

    @Test
    void backToMenuKeepsContinueAndASecondGameStarts() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "New game");
        GameState first = game();
        // The constructor set hasSave, so after -7 leaves the game the menu lists Continue first,
        // and the title tune plays again.
        first.keyPressed(-7);
        waitFor("the menu", () -> displayed() == MainCanvas.mainMenu);
        assertEquals("Continue", MainCanvas.mainMenu.getString(0));
        assertTrue(GameState.tune != null, "title tune again");

        // New game over a save asks first
        choose(MainCanvas.mainMenu, "New game");
        Form confirm = (Form) current();
        // The confirm form's yes command is a private field, read by reflection.
        canvas.commandAction(command(canvas, "yesCommand"), confirm);
        GameState second = game();
        assertNotSame(first, second);
        // A new canvas and full lives, though the first game was left with its save.
        assertEquals(GameState.LIVES, GameState.lives);
    }

    @Test
    void highScoreTableShowsAndGoesBack() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "High scores");
        assertSame(PipeworksMidlet.highScoreCanvas, current());
        // The flag is set while the table shows and cleared when -7 leaves it.
        assertTrue(GameState.highScoreShown);
        PipeworksMidlet.highScoreCanvas.keyPressed(-7);
        assertSame(MainCanvas.mainMenu, current());
        assertFalse(GameState.highScoreShown);
    }

    @Test
    void gameOverAsksForTheNameAndStoresTheScore() throws Exception {
        // One life left and a score of 120, so the first spill ends the game.
        GameState game = continueSaved(0, 120, 1);
        GameSettings.initialSpeed = GameSettings.minimalSpeed = 5;
        // Starts the water at once; at 5 ms a step it soon spills, and after the message the game
        // is over.
        game.keyPressed(Canvas.KEY_NUM0);
        waitFor("the name form", () -> displayed() instanceof Form);
        assertFalse(MainCanvas.hasSave);
        // The menu now has four items, so Continue is gone.
        assertEquals(4, MainCanvas.mainMenu.size(), "Continue removed");

        Form form = (Form) current();
        assertEquals("New high score!", ((StringItem) form.get(0)).getText());
        TextField name = (TextField) form.get(1);
        // The label is text 15 with the rank and the score put in its place.
        assertEquals("Rank 1, 120 points. Your name:", name.getLabel());
        name.setString("Ann");
        HighScoreCanvas table = PipeworksMidlet.highScoreCanvas;
        table.commandAction(command(table, "okCommand"), form);
        assertSame(table, current());
        assertTrue(GameState.highScoreSaved);
        // The stored entry starts with the score as an int, followed by the name as UTF.
        DataInputStream in = record("Pipeworks HighScore");
        assertEquals(120, in.readInt());
        assertEquals("Ann", in.readUTF());
    }

    @Test
    void difficultySetsTheSpeedUp() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "Options");
        assertEquals(java.util.List.of("Sound", "Difficulty"), items(MainCanvas.subMenu));
        choose(MainCanvas.subMenu, "Difficulty");
        choose(MainCanvas.difficultyMenu, "Hard");
        // Hard stores 100, the whole speed increment in delay(); the Off item sets 0 and turns
        // speed-up off.
        assertEquals(100, MainCanvas.difficulty);
        assertTrue(GameState.speedEnabled);
        assertEquals("Difficulty: hard", ((Alert) current()).getString());
        choose(MainCanvas.difficultyMenu, "Off");
        assertEquals(0, MainCanvas.difficulty);
        assertFalse(GameState.speedEnabled);
        canvas.commandAction(MainCanvas.backCommand, MainCanvas.difficultyMenu);
        assertSame(MainCanvas.subMenu, current());
    }

    @Test
    void soundTurnsTheTitleTuneOffAndOn() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "Options");
        choose(MainCanvas.subMenu, "Sound");
        choose(MainCanvas.soundMenu, "Off");
        assertFalse(GameState.soundOn);
        assertNull(GameState.tune);
        assertEquals("Sound off", ((Alert) current()).getString());
        choose(MainCanvas.soundMenu, "On");
        assertTrue(GameState.soundOn);
        // The tune may start after the selection returns, so the test waits for it.
        waitFor("the tune", () -> GameState.tune != null);
    }

    @Test
    void helpNamesTheKeys() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "Help");
        Form help = (Form) current();
        String text = ((StringItem) help.get(0)).getText();
        // The placeholders of text 40 are filled with the emulator's key names.
        assertTrue(text.contains("UP LEFT RIGHT DOWN. Press SELECT"), text);
        assertTrue(text.contains("Press 0 to start the water"), text);
        canvas.commandAction(MainCanvas.backCommand, help);
        assertSame(MainCanvas.mainMenu, current());
        // Back leaves the selection on Help.
        assertEquals("Help", MainCanvas.mainMenu.getString(MainCanvas.mainMenu.getSelectedIndex()));
    }

    @Test
    void exitSavesTheGameAndSettings() throws Exception {
        menu();
        choose(MainCanvas.mainMenu, "New game");
        GameState game = game();
        GameState.score = 40;
        // leave() moves a cleared level on to the next and loads a fresh board, so the save holds
        // level 1 with the score and lives unchanged.
        GameState.levelCleared = true; // left while "Level cleared" shows: the save is the next level
        game.keyPressed(-7);
        waitFor("the menu", () -> displayed() == MainCanvas.mainMenu);
        canvas.commandAction(MainCanvas.exitCommand, MainCanvas.mainMenu);
        DataInputStream save = record("Pipeworks Save");
        assertEquals(1, save.readInt());
        assertEquals(40, save.readInt());
        assertEquals(GameState.LIVES, save.readInt());
        // Exit writes the settings record as well as the save.
        assertTrue(record("settings").readBoolean());

        // ended by the system while "Level cleared" shows: saved as the next level
        GameState.levelCleared = true;
        // The level is cleared again, so the system's destroy is expected to save level 2, one
        // past the level left in the menu.
        midlet.destroyApp(true);
        assertNull(PipeworksMidlet.instance);
        assertEquals(2, record("Pipeworks Save").readInt());
    }

    @Test
    void settingsPersistAcrossARestart() throws Exception {
        menu();
        // The first launch writes a settings record of 4 bytes.
        assertEquals(4, record("settings").available(), "full record on first run");
        choose(MainCanvas.mainMenu, "Options");
        choose(MainCanvas.subMenu, "Sound");
        choose(MainCanvas.soundMenu, "Off");
        canvas.commandAction(MainCanvas.backCommand, MainCanvas.soundMenu);
        choose(MainCanvas.subMenu, "Difficulty");
        choose(MainCanvas.difficultyMenu, "Easy");
        MicroEmu.flush(midlet);
        // Destroying the MIDlet writes the settings; the timer is cancelled as stop() would.
        org.microemu.MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        MainCanvas.timer.cancel();

        // Set to other values so the assertions below can only pass on values read back from the
        // store.
        GameState.soundOn = true;
        MainCanvas.difficulty = 60;
        menu();
        assertFalse(GameState.soundOn);
        assertEquals(20, MainCanvas.difficulty);
        assertEquals(1, MainCanvas.soundMenu.getSelectedIndex());
        assertEquals(1, MainCanvas.difficultyMenu.getSelectedIndex());
    }

    // ---- the game's rules ----

    /** An empty board with the source at (2, 2) running east, the water about to leave it. */
    static void board() {
        // loadLevel resets levelCleared, progress, filledCount and waitSteps and sets flowIn to
        // -1; the random board it builds is then replaced by an empty one.
        GameState.level = 0;
        GameState.score = 0;
        GameState.loadLevel();
        GameState.board = new PipeSegment[GameState.COLS][GameState.ROWS];
        GameState.srcX = GameState.srcY = GameState.flowX = GameState.flowY = 2;
        // Direction 1 is east, so the water leaves toward (3, 2); with waitSteps at 0 the next
        // flowStep counts toward leaving.
        GameState.srcDir = GameState.flowOut = 1;
        GameState.board[2][2] = GameState.piece(GameState.SOURCE, 2, 2);
        GameState.board[2][2].filled = true;
        GameState.waitSteps = 0;
    }

    static void put(int type, int x, int y) {
        GameState.board[x][y] = GameState.piece(type, x, y);
    }

    /** Flow steps until the water is in a new piece or stops; the result of the last step. */
    static int nextPiece() {
        int result;
        do {
            result = GameState.flowStep();
        } while (result == GameState.FLOWING && GameState.progress != 0);
        return result;
    }

    @Test
    void waterFollowsJoinedPipesAndSpillsAtAnOpenEnd() {
        board();
        // Two waiting steps use up waitSteps without any flow.
        GameState.waitSteps = 2;
        assertEquals(GameState.FLOWING, GameState.flowStep());
        assertEquals(GameState.FLOWING, GameState.flowStep());
        assertEquals(0, GameState.progress, "waits first");
        put(0, 3, 2); // horizontal
        // Type 4 opens south and west (12): the water comes in from the west and leaves south.
        put(4, 4, 2); // bend west-south
        // A cross entered from the north leaves by (0 + 2) & 3 = 2, south.
        put(6, 4, 3); // cross
        // Type 2 opens north and east (3): entered from the north, the outlet of 3 & ~1 = 2 is
        // direction 1, east.
        put(2, 4, 4); // bend north-east: leaves east
        assertEquals(GameState.FLOWING, nextPiece());
        assertEquals(3, GameState.flowX);
        assertEquals(GameState.FLOWING, nextPiece());
        assertEquals(2, GameState.flowOut, "turned south");
        assertEquals(GameState.FLOWING, nextPiece());
        assertEquals(2, GameState.flowOut, "straight through the cross");
        assertEquals(GameState.FLOWING, nextPiece());
        assertEquals(1, GameState.flowOut);
        assertEquals(GameState.SPILL, nextPiece(), "nothing at (5, 4)");
        // Four filled pieces at 10 points each.
        assertEquals(40, GameState.score, "10 a filled piece");

        board();
        // The water comes in from the west (bit 8), which is not in a vertical's mask of 5, so it
        // spills at once and scores nothing.
        put(1, 3, 2); // vertical: no opening to the west
        assertEquals(GameState.SPILL, nextPiece());
        assertEquals(0, GameState.score);
    }

    @Test
    void crossTakesTheWaterTwiceOtherPiecesOnce() {
        for (int type : new int[] {GameState.CROSS, 0}) {
            board();
            put(type, 3, 2);
            put(0, 4, 2);
            assertEquals(GameState.FLOWING, nextPiece());
            // the water comes out of the source again into the filled piece
            GameState.flowX = 2;
            GameState.flowOut = 1;
            assertEquals(type == GameState.CROSS ? GameState.FLOWING : GameState.SPILL, nextPiece());
        }
    }

    @Test
    void enoughFilledPiecesClearTheLevel() {
        board();
        // Seven horizontal pieces from x = 3 to 9, but level 0 needs only 6 + 2 * 0 = 6, so the
        // level clears before the row ends.
        for (int x = 3; x < GameState.COLS; x++) {
            put(0, x, 2);
        }
        int result = GameState.FLOWING;
        int pieces = 0;
        while (result == GameState.FLOWING) {
            result = nextPiece();
            pieces++;
        }
        assertEquals(GameState.CLEARED, result);
        assertEquals(GameState.needed(), pieces);
        GameState.levelCleared = true;
        GameState.level = 3;
        GameState.loadLevel();
        assertFalse(GameState.levelCleared);
        // 6 + 2 * 3 = 12 at level 3.
        assertEquals(12, GameState.needed());
        assertEquals(GameState.WAIT_STEPS, GameState.waitSteps);
    }

    @Test
    void placingSkipsFilledPiecesAndReplacesEmptyOnes() {
        board();
        GameState.cursorX = 2;
        GameState.cursorY = 2;
        // The source is filled from the start, so place() refuses it.
        assertFalse(GameState.place(), "not on the source");
        GameState.cursorX = 3;
        GameState.next = 1;
        assertTrue(GameState.place());
        GameState.next = 0;
        // The vertical is not filled, so the horizontal replaces it.
        assertTrue(GameState.place());
        assertEquals(0, GameState.board[3][2].type);
        // The water enters the horizontal at (3, 2) from the west and fills it, so the cursor cell
        // can no longer take a piece.
        nextPiece();
        assertFalse(GameState.place(), "the water is in it");
    }

    @Test
    void flowDelayShrinksPerLevelByDifficulty() {
        GameSettings.initialSpeed = 600;
        GameSettings.speedIncrement = 100;
        GameSettings.minimalSpeed = 100;
        GameState.speedEnabled = true;
        MainCanvas.difficulty = 60;
        GameState.level = 0;
        assertEquals(600, GameState.delay());
        GameState.level = 2;
        // 600 - 2 * 100 * 60 / 100 = 480.
        assertEquals(480, GameState.delay());
        MainCanvas.difficulty = 100;
        GameState.level = 9;
        // 600 - 9 * 100 * 100 / 100 = -300, which is raised to the minimum of 100.
        assertEquals(100, GameState.delay(), "not below the minimum");
        GameState.speedEnabled = false;
        MainCanvas.difficulty = 0;
        // With speed-up off the difficulty counts as 0, so the delay stays 600 at any level.
        assertEquals(600, GameState.delay());
    }

    @Test
    void saveAndLoadRoundTrip() {
        GameState.level = 4;
        GameState.score = 250;
        GameState.lives = 2;
        GameState.saveGame();
        GameState.level = 7;
        // The store already holds a record now, so the second save overwrites record slot + 1
        // instead of adding one, and the load reads level 7.
        GameState.saveGame();
        GameState.level = GameState.score = GameState.lives = 0;
        GameState.loadData();
        assertEquals(7, GameState.level);
        assertEquals(250, GameState.score);
        assertEquals(2, GameState.lives);
    }
}
