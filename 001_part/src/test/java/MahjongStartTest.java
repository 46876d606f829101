import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** Start (front page, rank record) and the main menu; the menu after a saved game is in MahjongJobsTest. */
class MahjongStartTest {
    /**
     * A rank record in its colon-separated form; the test reads back the first name and the first
     * score, and each use fills %d through String.format.
     */
    static final String RANK = "2024:03:05:----:--:--:----:--:--:----:--:--:----:--:--:1200:0:0:0:0:%d:0:0:0:0:0:-1:111:111:0";

    @BeforeEach
    void device() {
        Mahjong.freshDevice();
    }

    @AfterEach
    void stop() throws Exception {
        Mahjong.stopAll();
    }

    @Test
    void startShowsFrontPageReadsRankThenMenu() throws Exception {
        // The record must be stored before start, because the rank is read while the game starts.
        Mahjong.putRecord("rankRms03c", String.format(RANK, 0));
        Mahjong g = Mahjong.start();
        assertTrue(g.showing("GameCanvas"));
        assertEquals(1200, g.gcInt("rankScores", 0));
        // The first rank name is the leading three fields of the record.
        assertEquals("2024:03:05", ((String[]) g.gc("rankNames"))[0]);
        // the front page (a flat placeholder) fills the screen while the start jingle plays
        g.until("front page", () -> (MicroEmu.screenshot().getRGB(120, 160) & 0xffffff) == 0x145a32);
        assertEquals(Arrays.asList("New game", "High scores", "Help"), g.menu());
        assertEquals("Mahjong", g.current().getTitle());
    }
}
