/*
 * Drives the game in the emulator through key presses and checks its state by reading fields
 * through MGuessJobsTest helpers. keys, await, answer and pick turn a player's moves into key
 * codes with delays, and newGame and toGame prepare the music files and reach the running game.
 * Each test plays one path: the quiz, listening, the memory game with and without a high score,
 * saving and Continue, interruptions, and the board of each difficulty. fullEasyTable writes a
 * high-score store before a game, so the test decides whether the score gets in. tearDown undoes
 * the emulator state and the quiz property after every test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.MicroEmu;

/** Music Game (002) playing a game: quiz, listening, memory game, results, save and Continue, interruptions; the board per difficulty. */
class MGuessGameTest {
    /**
     * Key codes as the emulator sends them: the two soft keys, fire and down.
     */
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    @TempDir
    File root;

    @AfterEach
    void tearDown() throws Exception {
        // Reuses the other test class's cleanup, then clears the property so the quiz stays off
        // for the next test.
        new MGuessJobsTest().tearDown();
        MicroEmu.appProperty("MusicQuiz-Enabled", null);
    }

    static Object get(MIDlet m, Object of, String field) throws Exception {
        // Delegates to MGuessJobsTest.get with a null second argument, which is used for instance
        // fields.
        return MGuessJobsTest.get(m, null, of, field);
    }

    static Object screen(MIDlet m) throws Exception {
        return MGuessJobsTest.get(m, "Screen", null, "instance");
    }

    /** Keys as a player presses them (the game drops a key within 300 ms of an answer). */
    static void keys(MIDlet m, int... codes) throws Exception {
        for (int k : codes) {
            MicroEmu.key(m, k);
            // 320 ms between keys keeps each press outside the 300 ms in which the game drops keys
            // after an answer.
            Thread.sleep(320);
        }
    }

    static void await(MIDlet m, int s, int seconds) throws Exception {
        // Polls every 50 ms, seconds × 20 times at most, then calls MGuessJobsTest.await with the
        // same state whether or not it was reached.
        for (int i = 0; i < seconds * 20 && MGuessJobsTest.state(m) != s; i++) {
            Thread.sleep(50);
        }
        MGuessJobsTest.await(m, s);
    }

    static String canvas(MIDlet m) throws Exception {
        return MGuessJobsTest.canvas(m).getClass().getSimpleName();
    }

    /** Six 12-s songs in C:, then from the menu: new game, single player, My music, OK; the game runs (404). */
    MIDlet newGame(boolean quiz) throws Exception {
        return newGame(quiz, false);
    }

    /** The same, after a look at the 2-player high scores when scoresFirst. */
    MIDlet newGame(boolean quiz, boolean scoresFirst) throws Exception {
        MicroEmu.init(null);
        // Six songs of 12 s each, enough for the quiz's five titles and the memory game's six
        // pairs at the default level.
        MidiFiles.songs(new File(root, "C:"), "Song", 6, 12);
        MicroEmu.enableFileSystem(root);
        // A null value removes the property, so the game starts without the quiz.
        MicroEmu.appProperty("MusicQuiz-Enabled", quiz ? "True" : null);
        MIDlet m;
        if (scoresFirst) {
            m = MGuessJobsTest.toMenu();
            // Goes through the menus to the high-score tables before starting a game.
            keys(m, DOWN, LEFT, DOWN, LEFT);
            await(m, 443, 3);
            keys(m, RIGHT);
            await(m, 439, 3);
            keys(m, RIGHT);
            await(m, 11, 3);
            // Key -1 moves up to New game.
            keys(m, -1, LEFT); // up to New game
            await(m, 453, 3);
            keys(m, LEFT);
            await(m, 102, 3);
        } else {
            m = MusicChoiceTest.toMusicMenu();
        }
        toGame(m);
        return m;
    }

    /** From Select music: My music, OK on the tracks found; the game runs (404). */
    static void toGame(MIDlet m) throws Exception {
        keys(m, FIRE);
        // Up to 25 s is allowed for the search of the music folders.
        await(m, 146, 25);
        keys(m, FIRE);
        await(m, 404, 10);
    }

    /** Answers the quiz's question: right picks the answer, else the next title. */
    static void answer(MIDlet m, Object quiz, boolean right) throws Exception {
        answer(m, quiz, right, 0);
    }

    /** Moves to the title, waits (a title is withdrawn every 2 s), then answers with Select. */
    static void answer(MIDlet m, Object quiz, boolean right, int wait) throws Exception {
        int at = (Integer) get(m, quiz, "answerIndex");
        // A wrong answer takes the next index, wrapping round: answer index 4 gives pick 0.
        int pick = right ? at : (at + 1) % 5;
        // setChoices puts the cursor on the first title, so pick presses of DOWN reach index pick.
        for (int i = 0; i < pick; i++) {
            keys(m, DOWN);
        }
        // A 2300 ms wait exceeds the 2000 ms interval, so at least one title is withdrawn before
        // the answer.
        Thread.sleep(wait);
        keys(m, LEFT);
    }

    @Test
    void quizAsksEachSongWithFiveTitlesAndScores() throws Exception {
        MIDlet m = newGame(true);
        Object quiz = get(m, screen(m), "quiz");
        assertEquals("PlayScreen", canvas(m));
        String[] names = (String[]) get(m, quiz, "names");
        Object set = get(m, quiz, "quizSet");
        boolean waited = false;
        for (int q = 1; q <= 6; q++) {
            await(m, 404, 1);
            String[] choices = (String[]) get(m, quiz, "choices");
            int at = (Integer) get(m, quiz, "answerIndex");
            // All five titles must differ, and every one must be a name from the quiz's song set.
            assertEquals(5, new HashSet<>(Arrays.asList(choices)).size(), Arrays.toString(choices));
            assertTrue(Arrays.asList(names).containsAll(Arrays.asList(choices)));
            // the clip playing is the answer's song
            int index = (Byte) get(m, quiz, "index") - 1;
            assertEquals(choices[at], names[index]);
            String path = (String) set.getClass().getMethod("getPath", int.class).invoke(set, index);
            assertEquals("file:///C:/" + names[index] + ".mid", path);
            short before = (Short) get(m, quiz, "score");
            // once, a title is withdrawn while the player is on the answer
            boolean wait = q > 2 && at > 0 && !waited;
            waited |= wait;
            // Question 2 is answered wrongly, every other question correctly.
            answer(m, quiz, q != 2, wait ? 2300 : 0);
            assertEquals("AlertView", canvas(m));
            if (q == 2) {
                // A wrong answer leaves the score unchanged.
                assertEquals(before, (short) (Short) get(m, quiz, "score"));
                assertEquals(1, get(m, quiz, "state"));
            } else {
                int shown = (Integer) get(m, get(m, quiz, "screen"), "remaining");
                // A right answer adds 4 points for each title still shown, so 5 titles add 20.
                assertEquals(before + 4 * shown, (short) (Short) get(m, quiz, "score"));
                assertEquals(5, get(m, quiz, "state"));
            }
            keys(m, FIRE);
        }
        // Six questions with one wrong answer make 5 correct ones.
        assertEquals((byte) 5, get(m, quiz, "correctCount"));
        assertEquals(2, get(m, quiz, "state"));
        assertEquals("AlertView", canvas(m));
        keys(m, FIRE);
        assertEquals("MenuScreen2", canvas(m));
        assertEquals((byte) 2, get(m, get(m, screen(m), "state"), "stage"));
    }

    @Test
    void listeningPlaysEachClipThenGoesOnToTheMemoryGame() throws Exception {
        MIDlet m = newGame(false);
        assertEquals("MenuScreen2", canvas(m));
        Object list = get(m, get(m, screen(m), "songList"), "mainScreen");
        // Sorted through a set, so the check ignores the list's order and duplicate rows.
        assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3", "Song 4", "Song 5", "Song 6"),
                new HashSet<>(MGuessJobsTest.rows(get(m, list, "itemList"))).stream().sorted().collect(java.util.stream.Collectors.toList()));
        keys(m, DOWN, FIRE);
        assertEquals("MediaSlider", canvas(m));
        // the clip stops after its 10 s and the list is back
        for (int i = 0; i < 120 && !"MenuScreen2".equals(canvas(m)); i++) {
            Thread.sleep(100);
        }
        assertEquals("MenuScreen2", canvas(m));
        keys(m, LEFT);
        assertEquals(403, MGuessJobsTest.state(m));
        assertEquals("GameScreen", canvas(m));
        assertEquals((byte) 3, get(m, get(m, screen(m), "state"), "stage"));
        await(m, 404, 4);
    }

    /** Moves the board's cursor to the card and picks it (key 5). */
    static void pick(MIDlet m, Object board, int card) throws Exception {
        int cols = (Integer) get(m, board, "cols"), rows = (Integer) get(m, board, "rows");
        int at = (Integer) get(m, board, "index");
        // Presses key -4 the number of columns to the right, wrapping: with 4 columns, cursor at 3
        // and card 1, (1 - 3 + 4) % 4 gives 2 presses.
        for (int i = 0; i < (card % cols - at % cols + cols) % cols; i++) {
            MGuessJobsTest.keys(m, -4);
        }
        // Presses DOWN the number of rows to go, also wrapping round the grid.
        for (int i = 0; i < (card / cols - at / cols + rows) % rows; i++) {
            MGuessJobsTest.keys(m, -2);
        }
        MGuessJobsTest.keys(m, '5');
    }

    /** From the listening stage: continue, wait out the countdown, one miss, then every pair. */
    static Object playMemory(MIDlet m) throws Exception {
        keys(m, LEFT);
        Object game = get(m, screen(m), "memoryGame");
        Object board = get(m, game, "board");
        // The game starts in state 0 and reaches state 1 after up to 4 s.
        assertEquals(0, get(m, game, "state"), "the 3-2-1 countdown");
        await(m, 404, 4);
        assertEquals(1, get(m, game, "state"));
        int[][] cards = (int[][]) get(m, game, "cardPairs");
        int n = cards.length;
        int[] first = new int[n / 2], second = new int[n / 2];
        Arrays.fill(first, -1);
        // cards[i][0] is the clip of card i. first and second record the two card positions that
        // share each clip.
        for (int i = 0; i < n; i++) {
            int clip = cards[i][0];
            if (first[clip] < 0) {
                first[clip] = i;
            } else {
                second[clip] = i;
            }
        }
        // Two cards of different clips make the one miss.
        pick(m, board, first[0]);
        pick(m, board, first[1]);
        assertEquals(1, get(m, game, "misses"));
        for (int clip = 0; clip < n / 2; clip++) {
            pick(m, board, first[clip]);
            pick(m, board, second[clip]);
            // stage counts the pairs still to be found, dropping by one per pair.
            assertEquals(n / 2 - clip - 1, get(m, game, "stage"));
            assertEquals("AlertView", canvas(m));
            String title = ((String[]) get(m, game, "titles"))[clip];
            assertTrue(get(m, get(m, board, "confirm"), "lines").toString().contains(title), "the pair's title is shown");
            // The alert naming the pair's title has to be dismissed before the next pick.
            keys(m, LEFT);
        }
        return game;
    }

    @Test
    void memoryGamePairsTheHalvesOfEachClipAgainstTheClock() throws Exception {
        MIDlet m = newGame(false);
        // The lowest stored score is 950, which keeps this game's score out of the table.
        fullEasyTable(new String[] {"Al", "Bo", "Cy", "Di", "Ed"}, new int[] {990, 980, 970, 960, 950});
        Object game = playMemory(m);
        int[][] cards = (int[][]) get(m, game, "cardPairs");
        assertEquals(12, cards.length);
        for (int[] card : cards) {
            // A found card's clip becomes -1, so every entry being -1 means all pairs were found.
            assertEquals(-1, card[0]);
        }
        // Moves are 1 miss plus 6 pairs, which makes 7.
        assertEquals(7, get(m, game, "moves"));
        int used = (Integer) get(m, game, "score");
        // time left + 2 per pair - 2 per miss (easy: 500 s)
        assertEquals(500 - used + 6 * 2 - 2, (short) (Short) get(m, get(m, screen(m), "report"), "extraValue"));
        // not a high score: the results, then the menu (the game over, nothing to continue)
        assertEquals("DetailScreen", canvas(m));
        keys(m, LEFT);
        await(m, 11, 3);
        assertEquals("New game", MGuessJobsTest.menu(m).get(0));
    }

    /** HighScores with a full easy table (detail records 4-8) as the game stores it; normal and hard empty. */
    static void fullEasyTable(String[] names, int[] scores) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("HighScores", true);
        // Three table records of five rows each, one per difficulty. Only the first gets the given
        // names and scores, the others get "---" and 0.
        for (int t = 0; t < 3; t++) {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bo);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(t == 0 ? names[i] : "---");
                out.writeShort(t == 0 ? scores[i] : 0);
                // The int is the record id of the row's detail record. The three table records
                // take ids 1 to 3, so the details added below get ids 4 to 8.
                out.writeInt(t == 0 ? 4 + i : 0);
            }
            // Each table record ends with a stored name, written after its rows.
            out.writeUTF("Player");
            rs.addRecord(bo.toByteArray(), 0, bo.size());
        }
        for (int i = 0; i < 5; i++) {
            // The same detail bytes go into every detail record.
            byte[] detail = {1, 0, 4, 0, 2, '0', '1', 0, 0, 0, 9, 0, 0};
            rs.addRecord(detail, 0, detail.length);
        }
        rs.closeRecordStore();
    }

    @Test
    void aHighScoreTakesANameAndGoesIntoTheTableAtItsPlace() throws Exception {
        // the tables looked at before (2 players) are not the ones the game's score goes to
        MIDlet m = newGame(false, true);
        // Scores of 900, 700 and 300 set the expected place. The assertion below checks the new
        // score lies between 300 and 700, so it takes the third row.
        fullEasyTable(new String[] {"Al", "Bo", "Cy", "Di", "Ed"}, new int[] {900, 700, 300, 200, 100});
        playMemory(m);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) MicroEmu.current(m);
        box.setString("Ann");
        MicroEmu.command(m, "OK");
        await(m, 443, 3);
        assertEquals("ItemSelectionScreen", canvas(m));
        // Row 2, counted from 0, is the new entry's row.
        assertEquals(2, get(m, MGuessJobsTest.canvas(m), "highlight"));
        short points = (Short) get(m, get(m, screen(m), "report"), "bonusA");
        assertTrue(points > 300 && points < 700, "score " + points);
        // the table as stored: the new row at its place, the lowest row and its details dropped
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("HighScores", false);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            table.append(in.readUTF()).append(' ').append(in.readShort()).append(' ');
            int detail = in.readInt();
            // Al and Bo keep 4 and 5, the new row gets 9, and Cy and Di move down one row with 6
            // and 7.
            assertEquals(i == 2 ? 9 : i < 2 ? 4 + i : 3 + i, detail);
        }
        assertEquals("Al 900 Bo 700 Ann " + points + " Cy 300 Di 200 ", table.toString());
        // 3 tables + 5 details - 1 dropped + 1 added makes 8 records.
        assertEquals(0, rs.getNumRecords() - 8, "detail record 8 of Ed deleted, 9 added");
        rs.closeRecordStore();
        keys(m, RIGHT);
        await(m, 11, 2);
    }

    @Test
    void leavingSavesTheGameAndContinueResumesItAfterARestart() throws Exception {
        MIDlet m = newGame(true);
        Object quiz = get(m, screen(m), "quiz");
        answer(m, quiz, true);
        keys(m, FIRE);
        await(m, 404, 1);
        short score = (Short) get(m, quiz, "score");
        byte index = (Byte) get(m, quiz, "index");
        String[] choices = (String[]) get(m, quiz, "choices");
        // The score, song index and titles are taken while the second question runs, so the
        // restored quiz can be compared with them.
        keys(m, RIGHT); // Quit while the second song plays
        await(m, 11, 3);
        MusicChoiceTest.restart(m);
        m = MGuessJobsTest.toMenu();
        assertEquals("Continue", MGuessJobsTest.menu(m).get(0));
        keys(m, LEFT);
        await(m, 201, 2);
        keys(m, LEFT);
        await(m, 403, 5);
        await(m, 404, 4);
        quiz = get(m, screen(m), "quiz");
        assertEquals("PlayScreen", canvas(m));
        assertEquals(score, get(m, quiz, "score"));
        assertEquals((byte) 1, get(m, quiz, "correctCount"));
        // The interrupted question comes back with the same song and the same titles.
        assertEquals(index, get(m, quiz, "index"), "the same song again");
        assertEquals(Arrays.asList(choices), Arrays.asList((String[]) get(m, quiz, "choices")));
        answer(m, quiz, true);
        assertEquals((byte) 2, get(m, quiz, "correctCount"));
    }

    @Test
    void continueResumesTheMemoryGameWithItsPairsAndClock() throws Exception {
        MIDlet m = newGame(false);
        keys(m, LEFT);
        await(m, 404, 5);
        Object game = get(m, screen(m), "memoryGame");
        int[][] cards = (int[][]) get(m, game, "cardPairs");
        int other = 1;
        // Finds the card matching card 0's clip, so picking the two cards makes a pair.
        while (cards[other][0] != cards[0][0]) {
            other++;
        }
        pick(m, get(m, game, "board"), 0);
        pick(m, get(m, game, "board"), other);
        keys(m, LEFT);
        // the clock has counted a second: a game saved with no time resumes without its countdown
        for (int i = 0; i < 50 && (Integer) get(m, game, "score") == 0; i++) {
            Thread.sleep(100);
        }
        String board = Arrays.deepToString((int[][]) get(m, game, "cardPairs"));
        keys(m, RIGHT); // Menu: the game is saved
        await(m, 11, 3);
        // The time left as it will show after Continue, for example 500 - 12 = 488 seconds shows
        // as "08:08".
        int left = 500 - (Integer) get(m, game, "score");
        MusicChoiceTest.restart(m);
        m = MGuessJobsTest.toMenu();
        keys(m, LEFT, LEFT);
        await(m, 403, 5);
        game = get(m, screen(m), "memoryGame");
        assertEquals(board, Arrays.deepToString((int[][]) get(m, game, "cardPairs")));
        // Six pairs minus the one found before the save leaves 5.
        assertEquals(5, get(m, game, "stage"));
        assertEquals(String.format("%02d:%02d", left / 60, left % 60), game.getClass().getMethod("getTimeText").invoke(game));
        await(m, 404, 4);
        assertEquals(1, get(m, game, "state"));
    }

    @Test
    void aCallSavesTheListeningStageAndRemovingTheCardEndsTheMemoryGame() throws Exception {
        MIDlet m = newGame(false);
        keys(m, FIRE);
        assertEquals("MediaSlider", canvas(m));
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(m);
        Object game = display.getCurrent();
        // Putting a Form on the display hides the canvas, the way an incoming call does.
        display.setCurrent(new javax.microedition.lcdui.Form("Call"));
        MicroEmu.settle(m);
        await(m, 404, 3);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("GameSession", false);
        // The first byte of each GameSession record is checked against the expected save state.
        assertEquals(2, rs.getRecord(1)[0], "save complete");
        assertEquals(2, rs.getRecord(2)[0], "saved in the listening stage");
        rs.closeRecordStore();
        display.setCurrent((javax.microedition.lcdui.Displayable) game);
        MicroEmu.settle(m);
        keys(m, RIGHT, LEFT);
        await(m, 404, 4);
        assertEquals("GameScreen", canvas(m));
        Object watcher = screen(m);
        // Reports root 1 at "C:/" to the screen directly, and the memory game then shows an alert
        // and leaves to the menu with Continue.
        watcher.getClass().getMethod("rootChanged", int.class, String.class).invoke(watcher, 1, "C:/");
        assertEquals("AlertView", canvas(m));
        keys(m, LEFT);
        await(m, 11, 3);
        assertEquals("Continue", MGuessJobsTest.menu(m).get(0));
    }

    @Test
    void aCallDuringTheQuizSavesItAndLeavesToTheMenu() throws Exception {
        MIDlet m = newGame(true);
        javax.microedition.lcdui.Display.getDisplay(m).setCurrent(new javax.microedition.lcdui.Form("Call"));
        MicroEmu.settle(m);
        await(m, 11, 3);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("GameSession", false);
        // Here the first byte of record 2 is 1, not the 2 seen in the listening test.
        assertEquals(1, rs.getRecord(2)[0], "saved in the quiz");
        rs.closeRecordStore();
        assertEquals("Continue", MGuessJobsTest.menu(m).get(0));
    }

    @Test
    void theBoardOfEachDifficultyHoldsBothHalvesOfEverySong() throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 10, 12);
        MicroEmu.enableFileSystem(root);
        // Columns × rows per level give 12, 16 and 20 cards, twice the 6, 8 and 10 songs.
        int[][] grids = {{3, 4}, {4, 4}, {4, 5}};
        int[] seconds = {500, 400, 300};
        for (int level = 0; level < 3; level++) {
            MicroEmu.init(null);
            MusicChoiceTest.settings(level);
            MIDlet m = MusicChoiceTest.toMusicMenu();
            toGame(m);
            Object game = get(m, screen(m), "memoryGame");
            Object board = get(m, game, "board");
            int songs = 6 + 2 * level;
            assertEquals(Arrays.toString(grids[level]), Arrays.toString(new Object[] {get(m, board, "cols"), get(m, board, "rows")}));
            assertEquals(seconds[level], get(m, game, "timeLimit"), "time limit");
            assertEquals(songs, get(m, game, "stage"), "pairs to find");
            int[] halves = new int[songs];
            for (int[] card : (int[][]) get(m, game, "cardPairs")) {
                // card[1] is the half, 1 or 2, so both halves of a song sum to 3.
                halves[card[0]] += card[1];
            }
            int[] each = new int[songs];
            Arrays.fill(each, 3);
            assertEquals(Arrays.toString(each), Arrays.toString(halves), "half 1 and half 2 of each song");
            MusicChoiceTest.restart(m);
        }
    }
}
