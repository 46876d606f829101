/*
 * Sits in package unnamed so it can set the package fields of the save types directly. Each test
 * writes records through SaveManager, which returns 1 on success, or through the types' own stream
 * methods. It reads them back into fresh objects and compares the objects with dump. Other tests
 * cover a stream that returns one byte per read, the record counts of the team high-score stores,
 * and track-set and folder-list records read from hand-written bytes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** What a save writes to RMS GameSession is what Continue reads back, single player and teams. */
class GameSessionRulesTest {

    static String dump(Object o) throws Exception {
        StringBuilder s = new StringBuilder();
        // Only this class's declared fields are listed, so inherited fields are not compared.
        for (Field f : o.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                // Each value is wrapped in Object[] so that deepToString prints array contents;
                // tiles {-1, 1, -1, 1} comes out as "tiles=[[-1, 1, -1, 1]] ". Without the wrap,
                // two equal arrays would print different identities.
                s.append(f.getName()).append('=').append(Arrays.deepToString(new Object[] {f.get(o)})).append(' ');
            }
        }
        return s.toString();
    }

    /** A memory board of one player. */
    static SaveData board() {
        SaveData board = new SaveData();
        board.mode = 1;
        board.score = 42;
        board.seed = 7;
        board.turn = 3;
        // tileCount matches the length of the three four-byte arrays below.
        board.tileCount = 4;
        board.tiles = new byte[] {-1, 1, -1, 1};
        board.flags = new byte[] {1, 2, 2, 1};
        board.extras = new byte[] {2, 0, 3, 1};
        board.width = 1;
        board.lives = 1;
        board.level = 9;
        return board;
    }

    /** A memory board of a team: per-member points, misses, pairs by round; clock. */
    static SaveData teamBoard() {
        SaveData board = board();
        SaveData teamBoard = new SaveData();
        teamBoard.mode = 2;
        teamBoard.score = 30;
        teamBoard.turn = 1;
        teamBoard.tileCount = 4;
        // The team board shares its arrays with board(). This is harmless, because the tests only
        // read them.
        teamBoard.tiles = board.tiles;
        teamBoard.flags = board.flags;
        teamBoard.extras = board.extras;
        teamBoard.width = 2;
        teamBoard.lives = 5;
        // entityCount 2 matches the two entries in each entity array.
        teamBoard.entityCount = 2;
        teamBoard.entityXs = new int[] {60, 0};
        teamBoard.entityYs = new int[] {1, 2};
        teamBoard.entityCells = new int[][] {{1, 0, 0}, {0, 1, 0}};
        teamBoard.flagA = 1;
        teamBoard.flagB = 2;
        teamBoard.flagC = 1;
        teamBoard.stage = 12;
        teamBoard.timer = 20;
        return teamBoard;
    }

    @Test
    void eachPartOfTheGameSessionReadsBackAsSaved() throws Exception {
        MicroEmu.init(null);
        ByteSettings header = new ByteSettings();
        // The first save runs on a default ByteSettings, before any field is set.
        assertEquals(1, SaveManager.saveSession(header));
        header.stage = 3;
        header.difficulty = 2;
        header.teamStage = 1;
        header.teamDifficulty = 4;
        header.soloSaveStatus = 2;
        assertEquals(1, SaveManager.saveSessionHeader(header));
        assertEquals(1, SaveManager.updateSessionState(header));
        ByteSettings header2 = new ByteSettings();
        // A fresh ByteSettings must equal the updated header field for field after this call. So
        // the values written by the header and state updates are the ones this call yields.
        assertEquals(1, SaveManager.saveSession(header2));
        assertEquals(dump(header), dump(header2));

        // quiz progress: one player, then a team of two (per-member scores, round, level)
        StatsRecord quiz = new StatsRecord();
        quiz.total = 4;
        quiz.kind = 3;
        quiz.power = 36;
        quiz.rank = 2;
        quiz.xp = 1;
        quiz.bonus = 4;
        quiz.values = new int[] {5, 0, 99, 2, 1};
        StatsRecord team = new StatsRecord();
        team.total = 7;
        team.kind = 2;
        team.values = quiz.values;
        team.itemTotal = 2;
        team.itemIds = new short[] {12, 20};
        team.itemCounts = new byte[] {1, 2};
        team.tier = 1;
        team.slot = 2;
        for (boolean mp : new boolean[] {false, true}) {
            // The team reuses quiz.values, so both records carry the same five ints.
            StatsRecord saved = mp ? team : quiz, read = new StatsRecord();
            assertEquals(1, SaveManager.savePlayer(saved, mp));
            assertEquals(1, SaveManager.loadPlayer(read, mp));
            assertEquals(dump(saved), dump(read));
        }

        // memory board: one player, then a team
        for (boolean mp : new boolean[] {false, true}) {
            SaveData saved = mp ? teamBoard() : board(), read = new SaveData();
            assertEquals(1, SaveManager.saveOpponent(saved, mp));
            assertEquals(1, SaveManager.loadOpponent(read, mp));
            assertEquals(dump(saved), dump(read));
        }
    }

    /** Each board's byte blocks are read whole from a stream that hands out one byte per read. */
    @Test
    void theBoardReadsBackFromAStreamThatDeliversFewBytesAtATime() throws Exception {
        for (boolean mp : new boolean[] {false, true}) {
            SaveData saved = mp ? teamBoard() : board(), read = new SaveData();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (mp) {
                saved.writeExtra(new DataOutputStream(bytes));
            } else {
                saved.writeState(new DataOutputStream(bytes));
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    // At most one byte is returned per array read. A reader that expects one call
                    // to fill its buffer would come up short, and its dump would differ from the
                    // saved one.
                    return super.read(b, off, Math.min(len, 1));
                }
            });
            if (mp) {
                read.readExtra(in);
            } else {
                read.readState(in);
            }
            assertEquals(dump(saved), dump(read));
        }
    }

    /** Creating the team high-score tables again leaves each store at its 15 records. */
    @Test
    void teamHighScoreStoresKeepTheirFifteenRecordsWhenCreatedAgain() throws Exception {
        MicroEmu.init(null);
        ScoreTable empty = new ScoreTable();
        for (int i = 0; i < 10; i++) {
            // Ten saves in a row must each succeed. The loop below then checks that none of them
            // added records past 15.
            assertTrue(SaveManager.saveHighScores(empty, empty, empty, true) > 0);
        }
        for (String name : new String[] {"highscoreMP_2Player", "highscoreMP_3Player", "highscoreMP_42Player"}) {
            RecordStore store = RecordStore.openRecordStore(name, false);
            assertEquals(15, store.getNumRecords());
            store.closeRecordStore();
        }
    }

    /** A restored track set is on the memory card only by its card tracks, as when they were added. */
    @Test
    void aRestoredSetOfBundledTracksIsNotOnTheMemoryCard() throws Exception {
        for (boolean card : new boolean[] {false, true}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The bytes are the path, a long, the title and a long, which readState takes for one
            // track, as the constructor's count of 1 sets. Only the path differs: a
            // FileBrowser.rootPath file or a /sounds resource.
            out.writeUTF(card ? "file:///" + FileBrowser.rootPath + "Song 1.mid" : "/sounds/theme.mid");
            out.writeLong(0);
            out.writeUTF("Song 1");
            out.writeLong(0);
            MusicLibrary set = new MusicLibrary(1, null);
            set.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            assertEquals(card, set.hasSpecialTracks());
        }
    }

    /** A folder list whose record ends before its last path keeps the paths it holds. */
    @Test
    void aFolderListCutShortKeepsThePathsItHolds() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count says 2, but only one path follows, so the stream ends partway through the
        // list.
        out.writeInt(2);
        out.writeUTF("file:///C:/Music/");
        RecentPaths folders = new RecentPaths();
        folders.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(Arrays.asList("file:///C:/Music/"), Arrays.asList(folders.toArray()));
        // add still returns true after the short read, so the list stays usable.
        assertTrue(folders.add("file:///C:/Sounds/"));
    }
}
