package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** J11: what a save writes to RMS GameSession is what Continue reads back, single player and teams. */
class GameSessionRulesTest {

    static String dump(Object o) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Field f : o.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                s.append(f.getName()).append('=').append(Arrays.deepToString(new Object[] {f.get(o)})).append(' ');
            }
        }
        return s.toString();
    }

    @Test
    void eachPartOfTheGameSessionReadsBackAsSaved() throws Exception {
        MicroEmu.init(null);
        ByteSettings header = new ByteSettings();
        assertEquals(1, SaveManager.saveSession(header));
        header.direction = 3;
        header.difficulty = 2;
        header.speed = 1;
        header.lives = 4;
        header.soundLevel = 2;
        assertEquals(1, SaveManager.saveSessionHeader(header));
        assertEquals(1, SaveManager.updateSessionState(header));
        ByteSettings header2 = new ByteSettings();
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
            StatsRecord saved = mp ? team : quiz, read = new StatsRecord();
            assertEquals(1, SaveManager.savePlayer(saved, mp));
            assertEquals(1, SaveManager.loadPlayer(read, mp));
            assertEquals(dump(saved), dump(read));
        }

        // memory board: one player, then a team (per-member points, misses, pairs by round; clock)
        SaveData board = new SaveData();
        board.mode = 1;
        board.score = 42;
        board.seed = 7;
        board.turn = 3;
        board.tileCount = 4;
        board.tiles = new byte[] {-1, 1, -1, 1};
        board.flags = new byte[] {1, 2, 2, 1};
        board.extras = new byte[] {2, 0, 3, 1};
        board.width = 1;
        board.lives = 1;
        board.level = 9;
        SaveData teamBoard = new SaveData();
        teamBoard.mode = 2;
        teamBoard.score = 30;
        teamBoard.turn = 1;
        teamBoard.tileCount = 4;
        teamBoard.tiles = board.tiles;
        teamBoard.flags = board.flags;
        teamBoard.extras = board.extras;
        teamBoard.width = 2;
        teamBoard.lives = 5;
        teamBoard.entityCount = 2;
        teamBoard.entityXs = new int[] {60, 0};
        teamBoard.entityYs = new int[] {1, 2};
        teamBoard.entityCells = new int[][] {{1, 0, 0}, {0, 1, 0}};
        teamBoard.flagA = 1;
        teamBoard.flagB = 2;
        teamBoard.flagC = 1;
        teamBoard.stage = 12;
        teamBoard.timer = 20;
        for (boolean mp : new boolean[] {false, true}) {
            SaveData saved = mp ? teamBoard : board, read = new SaveData();
            assertEquals(1, SaveManager.saveOpponent(saved, mp));
            assertEquals(1, SaveManager.loadOpponent(read, mp));
            assertEquals(dump(saved), dump(read));
        }
    }
}
