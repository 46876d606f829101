/*
 * Drives the game's multiplayer flow through the emulator: each test starts the MIDlet through
 * MGuessJobsTest.toMenu, presses keys, and waits until AppController2's numbered state reaches the
 * expected value. Fields of the running game are read by reflection. Data goes straight into the
 * Team store to seed teams, and the Team, GameSession and highscoreMP_* stores are read back to
 * check what the game saved. Each test resets the emulator with MicroEmu.init(null), either
 * directly or through teamGame, because this class has no @BeforeEach. Key presses, waits, field
 * lookups and teardown are delegated to MGuessGameTest and MGuessJobsTest, so all three classes
 * drive the game the same way.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.MicroEmu;

/** Music Game (002) multiplayer: the team editor, the Team store's rules, a team's game, its high scores, Continue. */
class MGuessTeamTest {
    /**
     * Key codes the emulated device sends. In these tests LEFT opens the soft-key Options list or
     * confirms, RIGHT declines or goes back, FIRE selects and DOWN moves down one row.
     */
    static final int LEFT = -6, RIGHT = -7, FIRE = -5, DOWN = -2;

    /**
     * JUnit gives each test a fresh directory here; teamGame puts the songs under its C: folder
     * and mounts it as the device file system.
     */
    @TempDir
    File root;

    /**
     * Uses MGuessGameTest's teardown, so the MIDlet a test leaves running is stopped the same way
     * in both classes.
     */
    @AfterEach
    void tearDown() throws Exception {
        new MGuessGameTest().tearDown();
    }

    static Object get(MIDlet m, Object of, String field) throws Exception {
        return MGuessGameTest.get(m, of, field);
    }

    /**
     * Returns a String, which the tests compare with class names such as "ItemEditor";
     * MGuessJobsTest.canvas returns the canvas object itself.
     */
    static String canvas(MIDlet m) throws Exception {
        return MGuessGameTest.canvas(m);
    }

    /**
     * PlaylistEditor.instance is a static field, so the lookup is made on the class from the
     * MIDlet's own loader, with no object to read it from.
     */
    static Object editor(MIDlet m) throws Exception {
        return MGuessJobsTest.get(m, "PlaylistEditor", null, "instance");
    }

    static void keys(MIDlet m, int... codes) throws Exception {
        MGuessGameTest.keys(m, codes);
    }

    /** Opens the Options list of the soft key and picks its row, counted from the top. */
    static void option(MIDlet m, int row) throws Exception {
        // Row 0 is the top of the list: one DOWN per row moves the focus down, then FIRE picks
        // that row.
        keys(m, LEFT);
        for (int i = 0; i < row; i++) {
            keys(m, DOWN);
        }
        keys(m, FIRE);
    }

    /** Types the text into the name box shown and confirms it. */
    static void type(MIDlet m, String text) throws Exception {
        ((TextBox) MicroEmu.current(m)).setString(text);
        // The text is placed in the box first, so the OK command confirms exactly that string.
        MicroEmu.command(m, "OK");
        Thread.sleep(320);
    }

    static void await(MIDlet m, int s) throws Exception {
        MGuessGameTest.await(m, s, 20);
    }

    /**
     * Writes a record in the layout that teams() reads back: a leading byte of 1, the name, the
     * long createdAt, a byte count of players, then each player's name. Records are appended, so
     * in a fresh store the first team gets record id 1, the second id 2, and so on.
     */
    static void team(String name, long createdAt, String... players) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeByte(1);
        out.writeUTF(name);
        out.writeLong(createdAt);
        out.writeByte(players.length);
        for (String p : players) {
            out.writeUTF(p);
        }
        RecordStore rs = RecordStore.openRecordStore("Team", true);
        rs.addRecord(bo.toByteArray(), 0, bo.size());
        rs.closeRecordStore();
    }

    /** The Team store as "id name:player,player", by record id. */
    static List<String> teams() throws Exception {
        // Opening with create set to true means a missing store gives an empty list, where a store
        // opened without it would throw.
        RecordStore rs = RecordStore.openRecordStore("Team", true);
        List<String> r = new ArrayList<>();
        // No filter, no comparator and no live tracking, so the enumeration order is not fixed;
        // the sort at the end removes that uncertainty.
        RecordEnumeration en = rs.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            int id = en.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            // The leading byte here and the createdAt long below are read only to skip them; the
            // reads must follow the exact order that team() writes.
            in.readByte();
            StringBuilder t = new StringBuilder(id + " " + in.readUTF() + ":");
            in.readLong();
            for (int n = in.readByte(), i = 0; i < n; i++) {
                t.append(i > 0 ? "," : "").append(in.readUTF());
            }
            r.add(t.toString());
        }
        rs.closeRecordStore();
        // This is a string sort, so the record id decides the order only within the same number of
        // digits. For example "2 Blues" sorts after "1 reds", but "11 Solo" would sort before "2
        // ...", which is why the ten-team test uses contains.
        r.sort(null);
        return r;
    }

    /** From the menu: New game, Multiplayer; the team chooser (456) or, with no team yet, the new team's form (463). */
    static MIDlet toTeams() throws Exception {
        // From the main menu, LEFT picks New game, then DOWN and LEFT pick Multiplayer in the
        // game-type menu.
        MIDlet m = MGuessJobsTest.toMenu();
        keys(m, LEFT, DOWN, LEFT);
        // Polls for at most 60 × 50 ms, about 3 s, for either the chooser (456) or the new team's
        // form (463), and does not assert; each caller then awaits the state it expects.
        for (int i = 0; i < 60 && MGuessJobsTest.state(m) != 456 && MGuessJobsTest.state(m) != 463; i++) {
            Thread.sleep(50);
        }
        return m;
    }

    /**
     * Walks the states of a new team: form 463, name box 466, item editor 468, player name box
     * 474, the question about another player 484, and the saved message 487.
     */
    @Test
    void theEditorNamesANewTeamAndItsPlayersAndStoresIt() throws Exception {
        MicroEmu.init(null);
        MIDlet m = toTeams();
        await(m, 463);
        // With no team stored yet, the editor opens on a team already named "Team 1".
        assertEquals("Team 1", get(m, get(m, editor(m), "selected"), "name"));
        option(m, 1); // Rename
        await(m, 466);
        type(m, "Reds");
        await(m, 468);
        assertEquals("ItemEditor", canvas(m));
        option(m, 0); // Rename Player 1
        await(m, 474);
        type(m, "Ann");
        await(m, 468);
        option(m, 2); // OK: Player 2 joins
        await(m, 484);
        keys(m, RIGHT); // no third player
        await(m, 487);
        assertEquals("Reds with 2 players saved.", get(m, MGuessJobsTest.canvas(m), "message"));
        // Ann replaced only Player 1; the second player keeps the default name given when it
        // joined.
        assertEquals(Arrays.asList("1 Reds:Ann,Player 2"), teams());
        keys(m, LEFT);
        await(m, 102);
        // After the saved team is played, its selected entry holds reserved 1 and the editor is in
        // multiplayer mode.
        assertEquals(1, get(m, get(m, editor(m), "selected"), "reserved"));
        assertEquals(true, get(m, editor(m), "multiplayer"));
    }

    /**
     * The seeded teams get record ids 1 (Reds) and 2 (Blues), which the expected teams() lists
     * rely on.
     */
    @Test
    void storedTeamsAreChosenReplacedByNameAndDeleted() throws Exception {
        MicroEmu.init(null);
        team("Reds", 5, "Ann", "Bob");
        team("Blues", 5, "Cy", "Di", "Ed");
        MIDlet m = toTeams();
        await(m, 456);
        keys(m, -4); // the chooser's next team
        option(m, 0); // OK: play with it
        await(m, 102);
        assertEquals("Blues", get(m, get(m, editor(m), "selected"), "name"));
        keys(m, RIGHT);
        await(m, 456);
        // a new team under a stored name (any case) replaces that team after asking
        option(m, 1);
        await(m, 463);
        option(m, 1);
        await(m, 466);
        type(m, "reds");
        // "reds" differs from the stored "Reds" only in case, and it still raises the replace
        // question (472); "No" returns to the name box and "Yes" goes on to the item editor.
        await(m, 472);
        assertEquals("Alert", MicroEmu.current(m).getClass().getSimpleName());
        MicroEmu.command(m, "No");
        await(m, 466);
        type(m, "reds");
        await(m, 472);
        MicroEmu.command(m, "Yes");
        await(m, 468);
        option(m, 1); // OK: Player 1
        await(m, 468);
        option(m, 2); // OK: Player 2
        await(m, 484);
        keys(m, LEFT); // another one
        await(m, 468);
        option(m, 2);
        await(m, 484);
        keys(m, RIGHT);
        await(m, 487);
        // The replacement keeps record id 1 and the name as typed, in lower case; its players have
        // the default names because none were renamed.
        assertEquals(Arrays.asList("1 reds:Player 1,Player 2,Player 3", "2 Blues:Cy,Di,Ed"), teams());
        keys(m, LEFT);
        await(m, 102);
        keys(m, RIGHT);
        await(m, 456);
        // delete the team shown (reds, just played), asked first
        option(m, 2);
        await(m, 505);
        // RIGHT at the delete question (505) cancels and returns to the chooser with nothing
        // deleted; LEFT below confirms.
        keys(m, RIGHT);
        await(m, 456);
        option(m, 2);
        await(m, 505);
        keys(m, LEFT);
        await(m, 495);
        assertEquals("Team deleted.", get(m, MGuessJobsTest.canvas(m), "message"));
        assertEquals(Arrays.asList("2 Blues:Cy,Di,Ed"), teams());
        // The chooser comes back with no key press after the "Team deleted." message.
        await(m, 456);
        assertEquals(1, ((Object[]) get(m, editor(m), "entries")).length);
    }

    /**
     * The ten seeded teams take record ids 1 to 10.
     */
    @Test
    void teamRulesTenTeamsAtMostTwoToFourPlayersEachNameOnce() throws Exception {
        MicroEmu.init(null);
        for (int i = 1; i <= 10; i++) {
            team("T" + i, 5, "A", "B");
        }
        MIDlet m = toTeams();
        await(m, 456);
        option(m, 1); // New team
        await(m, 516);
        assertEquals("No room for more teams.", get(m, MGuessJobsTest.canvas(m), "message"));
        keys(m, LEFT);
        await(m, 456);
        option(m, 2); // delete the team shown, to make room
        await(m, 505);
        keys(m, LEFT);
        await(m, 456);
        // After the delete, nine teams remain. The new team is stored as record 11 below, because
        // the record store does not reuse the deleted id, and the total goes back to ten.
        assertEquals(9, teams().size());
        option(m, 1);
        await(m, 463);
        option(m, 1);
        await(m, 466);
        type(m, "  "); // no name: an error, then the name box again
        // A name of only spaces counts as no name, so it brings the error alert (481) rather than
        // the item editor.
        await(m, 481);
        assertEquals("Please enter a name.", ((javax.microedition.lcdui.Alert) MicroEmu.current(m)).getString());
        MicroEmu.command(m, "OK");
        await(m, 466);
        type(m, "Solo");
        await(m, 468);
        option(m, 0);
        await(m, 474);
        type(m, "Ann");
        // one player is not a team: the second one is asked for at once
        await(m, 468);
        assertEquals("Player 2", get(m, get(m, editor(m), "pendingPlayer"), "label"));
        option(m, 1); // Rename Player 2 to a name in use (any case)
        await(m, 474);
        // "ANN" clashes with player Ann, which shows that player names are also compared without
        // regard to case.
        type(m, "ANN");
        await(m, 481);
        assertEquals("This name is already in use.", ((javax.microedition.lcdui.Alert) MicroEmu.current(m)).getString());
        MicroEmu.command(m, "OK");
        await(m, 474);
        type(m, "Bob");
        await(m, 484);
        keys(m, LEFT); // a third
        await(m, 468);
        option(m, 2);
        await(m, 484);
        // After the fourth player the game goes straight to 487; the question about another player
        // (484) is not shown.
        keys(m, LEFT); // a fourth: the team is full and stored without asking
        await(m, 468);
        option(m, 2);
        await(m, 487);
        assertTrue(teams().contains("11 Solo:Ann,Bob,Player 3,Player 4"), teams().toString());
        assertEquals(10, teams().size());
    }

    @Test
    void aTeamThatCannotBeStoredIsNotReportedSaved() throws Exception {
        MicroEmu.init(null);
        team("Reds", 5, "Ann", "Bob");
        MIDlet m = toTeams();
        await(m, 456);
        option(m, 1); // New team, named as the stored one: it replaces it
        await(m, 463);
        option(m, 1);
        await(m, 466);
        type(m, "reds");
        await(m, 472);
        MicroEmu.command(m, "Yes");
        await(m, 468);
        option(m, 1);
        await(m, 468);
        option(m, 2);
        await(m, 484);
        RecordStore rs = RecordStore.openRecordStore("Team", false);
        // With the record gone, storing the replacement fails, so the game shows state 507 and its
        // message instead of the saved state 487, and the store stays empty.
        rs.deleteRecord(1); // the stored team is gone before the replacement is written
        rs.closeRecordStore();
        keys(m, RIGHT);
        await(m, 507);
        assertEquals("Not enough memory.", get(m, MGuessJobsTest.canvas(m), "message"));
        assertTrue(teams().isEmpty());
    }

    /** Six 12-s songs in C:, team Reds (Ann, Bob) stored; from the menu to the first quiz turn of the team. */
    MIDlet teamGame() throws Exception {
        // MusicQuiz-Enabled is set before toTeams starts the MIDlet, so the game can read it at
        // launch.
        MicroEmu.init(null);
        MidiFiles.songs(new File(root, "C:"), "Song", 6, 12);
        MicroEmu.enableFileSystem(root);
        MicroEmu.appProperty("MusicQuiz-Enabled", "True");
        team("Reds", 5, "Ann", "Bob");
        MIDlet m = toTeams();
        await(m, 456);
        // Option 0 plays with Reds, the only stored team. The two FIREs that follow go through the
        // My music choice (102, 146) to the first quiz turn (403).
        option(m, 0);
        await(m, 102);
        keys(m, FIRE); // My music
        await(m, 146);
        keys(m, FIRE);
        await(m, 403);
        return m;
    }

    static Object screen(MIDlet m) throws Exception {
        return MGuessGameTest.screen(m);
    }

    static String player(MIDlet m, Object team, int index) throws Exception {
        // The slot at the given index holds a player, and its label is that player's name; called
        // with the quiz's roundIndex, it gives whose turn it is.
        return (String) get(m, ((Object[]) get(m, team, "slots"))[index], "label");
    }

    @Test
    void aTeamTakesTurnsInTheQuizAndTheMemoryGameAndEndsInItsHighScoreTable() throws Exception {
        MIDlet m = teamGame();
        Object quiz = get(m, screen(m), "quiz");
        Object team = get(m, quiz, "team");
        List<String> turns = new ArrayList<>();
        String results = null;
        // At most 40 steps. A play screen in quiz state 4 is a turn: it is recorded as "player
        // level" and answered, correctly only for Ann. State 2 means the results are shown, and
        // any other step is moved on with FIRE.
        for (int i = 0; i < 40 && results == null; i++) {
            int phase = (Integer) get(m, quiz, "state");
            if ("PlayScreen".equals(canvas(m)) && phase == 4) {
                String who = player(m, team, (Integer) get(m, quiz, "roundIndex"));
                turns.add(who + " " + get(m, quiz, "level"));
                MGuessGameTest.answer(m, quiz, who.equals("Ann"));
            } else if (phase == 2) {
                results = get(m, get(m, get(m, quiz, "screen"), "alertScreen"), "lines").toString();
            } else {
                keys(m, FIRE);
            }
        }
        assertEquals(Arrays.asList("Ann 1", "Bob 1", "Ann 2", "Bob 2", "Ann 3", "Bob 3"), turns);
        // Ann answered all three of her turns and Bob none of his, so 3 of the 6 answers are
        // correct.
        assertTrue(results.contains("Correct answers: 3 of 6") && results.contains("Ann (3/3): ") && results.contains("Bob (0/3): 0"), results);
        keys(m, FIRE);
        assertEquals("MenuScreen2", canvas(m));
        keys(m, LEFT);
        // the memory game: each player's turn in 3 rounds; Ann finds a pair, key 7 passes the turn
        Object game = get(m, screen(m), "memoryGame");
        turns.clear();
        for (int turn = 0; turn < 6; turn++) {
            assertEquals(0, get(m, game, "state"));
            turns.add(get(m, game, "currentTitle") + " " + get(m, game, "level"));
            keys(m, LEFT); // Start
            if (turn == 0) {
                // The pair is the cards whose first value equals card 0's; card 0 itself is always
                // among them, so pair.get(0) is card 0 and pair.get(1) is its match.
                int[][] cards = (int[][]) get(m, game, "cardPairs");
                List<Integer> pair = new ArrayList<>();
                for (int c = 0; c < cards.length; c++) {
                    if (cards[c][0] == cards[0][0]) {
                        pair.add(c);
                    }
                }
                MGuessGameTest.pick(m, get(m, game, "board"), pair.get(0));
                MGuessGameTest.pick(m, get(m, game, "board"), pair.get(1));
                keys(m, LEFT);
                Thread.sleep(2000); // two seconds into Ann's turn, then she passes: her turn counts in full
            }
            // The char '7' widens to its character code, which is the code the device sends for
            // key 7.
            keys(m, '7');
            if (turn == 0) {
                assertEquals(((Number) get(m, game, "limit")).longValue(), get(m, get(m, game, "clock"), "lastOffset"));
            }
        }
        assertEquals(Arrays.asList("Ann 1", "Bob 1", "Ann 2", "Bob 2", "Ann 3", "Bob 3"), turns);
        // Ann's points make a high score of the team: its name, then the 2-player table
        TextBox box = (TextBox) MicroEmu.current(m);
        // The name box for the high score is filled with the team's name.
        assertEquals("Reds", box.getString());
        MicroEmu.command(m, "OK");
        await(m, 443);
        assertEquals("ItemSelectionScreen", canvas(m));
        RecordStore rs = RecordStore.openRecordStore("highscoreMP_2Player", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals("Reds", in.readUTF());
        // These reads follow the stored layout: the team name, three shorts (total, quiz points,
        // memory points), the number of players, then each player's name.
        short total = in.readShort(), quizPoints = in.readShort(), memory = in.readShort();
        assertTrue(quizPoints > 0 && memory > 0 && total == quizPoints + memory, total + " " + quizPoints + " " + memory);
        assertEquals(2, in.readByte());
        assertEquals("Ann", in.readUTF());
    }

    /**
     * Ann's points and the quiz choices are taken before quitting and checked again after the
     * restart, to show the saved game restores both.
     */
    @Test
    void continueResumesTheTeamsGameAtTheTurnOfThePlayerWhoLeft() throws Exception {
        MIDlet m = teamGame();
        Object quiz = get(m, screen(m), "quiz");
        keys(m, FIRE); // Ann's turn
        MGuessGameTest.answer(m, quiz, true);
        keys(m, FIRE, FIRE); // Bob's turn
        Object ann = ((Object[]) get(m, get(m, quiz, "team"), "slots"))[0];
        short points = (Short) get(m, ann, "y");
        assertTrue(points > 0);
        List<String> choices = Arrays.asList((String[]) get(m, quiz, "choices"));
        keys(m, RIGHT); // Quit: the game is saved
        await(m, 11);
        MusicChoiceTest.restart(m);
        // The restart gives a new MIDlet, so m must be replaced before the next key press.
        m = MGuessJobsTest.toMenu();
        assertEquals("Continue", MGuessJobsTest.menu(m).get(0));
        keys(m, LEFT);
        await(m, 201);
        keys(m, DOWN, LEFT); // Multiplayer
        await(m, 404);
        quiz = get(m, screen(m), "quiz");
        Object team = get(m, quiz, "team");
        assertEquals("Reds", get(m, team, "name"));
        assertEquals("Bob", player(m, team, (Integer) get(m, quiz, "roundIndex")));
        assertEquals(points, get(m, ((Object[]) get(m, team, "slots"))[0], "y"));
        assertEquals(choices, Arrays.asList((String[]) get(m, quiz, "choices")));
    }

    @Test
    void continueWithTheTeamRecordOfTheSaveLostSaysSoAndGoesBackToTheMenu() throws Exception {
        MIDlet m = teamGame();
        keys(m, FIRE, RIGHT); // Ann's turn, Quit: the game is saved
        await(m, 11);
        MusicChoiceTest.restart(m);
        RecordStore rs = RecordStore.openRecordStore("GameSession", false);
        rs.deleteRecord(5); // which team played
        rs.closeRecordStore();
        m = MGuessJobsTest.toMenu();
        keys(m, LEFT);
        await(m, 201);
        keys(m, DOWN, LEFT); // Multiplayer
        await(m, 54);
        assertEquals("The saved game could not be continued.", get(m, MGuessJobsTest.canvas(m), "message"));
        keys(m, LEFT);
        await(m, 11);
        // The failed continue also means Continue is no longer offered; the menu opens with New
        // game again.
        assertEquals("New game", MGuessJobsTest.menu(m).get(0));
    }

    /** A team's result as the game stores it: team name, total, quiz and memory points, each player's name and score. */
    static Object result(ClassLoader cl, String team, int total, String... players) throws Exception {
        // Builds a Profile by setting its public fields by reflection. The total is split into
        // quiz and memory points as total/2 and total - total/2, so 301 gives 150 and 151 and the
        // two always add up to the total. The per-player arrays have one entry per player and are
        // filled with zeros.
        Object p = cl.loadClass("unnamed.Profile").getConstructor().newInstance();
        int n = players.length;
        Object[][] fields = {{"title", team}, {"bonusA", (short) total}, {"baseValue", (short) (total / 2)},
            {"extraValue", (short) (total - total / 2)}, {"entryCount", (byte) n}, {"entryNames", players},
            {"entryScores", new short[n]}, {"entryLevels", new byte[n]}, {"entryRanks", new byte[n]},
            {"entryBonuses", new short[n]}, {"entryStats", new short[n][3]}};
        for (Object[] f : fields) {
            p.getClass().getField((String) f[0]).set(p, f[1]);
        }
        return p;
    }

    /** Team name and total of the records from..to of a multiplayer store ("-" for an empty slot). */
    static List<String> table(String store, int from, int to) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        List<String> r = new ArrayList<>();
        for (int id = from; id <= to; id++) {
            // A record with no data (null or zero length) is shown as "-". Each id from..to must
            // already exist in the store, or getRecord throws.
            byte[] b = rs.getRecord(id);
            if (b == null || b.length == 0) {
                r.add("-");
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                r.add(in.readUTF() + " " + in.readShort());
            }
        }
        rs.closeRecordStore();
        return r;
    }

    @Test
    void multiplayerHighScoresGoToTheStoreOfTheTeamSizeAtTheirPlaceInTheDifficultysTable() throws Exception {
        MicroEmu.init(null);
        MIDlet m = MGuessJobsTest.toMenu();
        ClassLoader cl = m.getClass().getClassLoader();
        Class<?> save = cl.loadClass("unnamed.SaveManager");
        Class<?> table = cl.loadClass("unnamed.ScoreTable");
        Object empty = table.getConstructor().newInstance();
        // Saving three empty tables first sets up the multiplayer stores that the inserts below
        // write to.
        assertTrue((Byte) save.getMethod("saveHighScores", table, table, table, boolean.class).invoke(null, empty, empty, empty, true) > 0);
        java.lang.reflect.Method insert = save.getMethod("insertHighScore", byte.class, cl.loadClass("unnamed.Profile"));
        String[] two = {"Ann", "Bob"};
        int[] totals = {300, 500, 100, 400, 200, 50, 450};
        for (int i = 0; i < totals.length; i++) {
            // Every call returns 1, including the one for 50, which is left out of the table.
            assertEquals((byte) 1, insert.invoke(null, (byte) 1, result(cl, "T" + i, totals[i], two)));
        }
        // normal is the second table (records 6-10): sorted, the lowest dropped, a score below all five left out
        assertEquals(Arrays.asList("T1 500", "T6 450", "T3 400", "T0 300", "T4 200"), table("highscoreMP_2Player", 6, 10));
        // Trace for the normal table: after 300, 500, 100, 400 and 200 the table holds 500, 400,
        // 300, 200, 100. Then 50 falls below all five and is left out, and 450 goes in second, at
        // record 7, which pushes 100 out. insertIndex keeps that record id, 7.
        assertEquals(7, save.getField("insertIndex").get(null));
        assertEquals(Arrays.asList("-", "-", "-", "-", "-"), table("highscoreMP_2Player", 1, 5));
        insert.invoke(null, (byte) 2, result(cl, "Trio", 70, "A", "B", "C"));
        insert.invoke(null, (byte) 0, result(cl, "Four", 80, "A", "B", "C", "D"));
        // The difficulty byte chooses the records (0: 1 to 5, 1: 6 to 10, 2: 11 to 15), and the
        // number of players chooses the store.
        assertEquals(Arrays.asList("Trio 70", "-"), table("highscoreMP_3Player", 11, 12));
        assertEquals(Arrays.asList("Four 80", "-"), table("highscoreMP_42Player", 1, 2));
        // each player's name is kept with the team's entry
        Object back = cl.loadClass("unnamed.Profile").getConstructor().newInstance();
        RecordStore rs = RecordStore.openRecordStore("highscoreMP_2Player", false);
        byte[] b = rs.getRecord(7);
        rs.closeRecordStore();
        // readExtra reads the team's entry back from record 7, the record where T6 was placed.
        back.getClass().getMethod("readExtra", DataInputStream.class).invoke(back, new DataInputStream(new ByteArrayInputStream(b)));
        assertEquals(Arrays.asList(two), Arrays.asList((String[]) back.getClass().getField("entryNames").get(back)));
    }
}
