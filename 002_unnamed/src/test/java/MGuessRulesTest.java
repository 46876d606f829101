import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.MicroEmu;

/** Music Game (002): the rules the game rests on: the memory board per difficulty, the high-score insertion. */
class MGuessRulesTest {
    @TempDir
    File root;

    @AfterEach
    void tearDown() throws Exception {
        new MGuessJobsTest().tearDown();
    }

    static Object get(MIDlet m, Object of, String field) throws Exception {
        return MGuessJobsTest.get(m, null, of, field);
    }

    @Test
    void theBoardOfEachDifficultyHoldsBothHalvesOfEverySong() throws Exception {
        MidiFiles.songs(new File(root, "C:"), "Song", 10, 12);
        MicroEmu.enableFileSystem(root);
        int[][] grids = {{3, 4}, {4, 4}, {4, 5}};
        int[] seconds = {500, 400, 300};
        for (int level = 0; level < 3; level++) {
            MicroEmu.init(null);
            MusicChoiceTest.settings(level);
            MIDlet m = MusicChoiceTest.toMusicMenu();
            MGuessGameTest.toGame(m);
            Object game = get(m, MGuessJobsTest.get(m, "Screen", null, "instance"), "task");
            Object board = get(m, game, "board");
            int songs = 6 + 2 * level;
            assertEquals(Arrays.toString(grids[level]), Arrays.toString(new Object[] {get(m, board, "cols"), get(m, board, "rows")}));
            assertEquals(seconds[level], get(m, game, "totalCards"), "time limit");
            assertEquals(songs, get(m, game, "stage"), "pairs to find");
            int[] halves = new int[songs];
            for (int[] card : (int[][]) get(m, game, "cardPairs")) {
                halves[card[0]] += card[1];
            }
            int[] each = new int[songs];
            Arrays.fill(each, 3);
            assertEquals(Arrays.toString(each), Arrays.toString(halves), "half 1 and half 2 of each song");
            MusicChoiceTest.restart(m);
        }
    }
}
