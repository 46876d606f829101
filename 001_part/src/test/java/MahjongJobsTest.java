import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test per Mahjong job, started from the menu as a user would. */
class MahjongJobsTest {
    @BeforeEach
    void device() {
        Mahjong.freshDevice();
    }

    @Test
    void newGameIntroCharacterSelectRoundScreen() throws Exception {
        Mahjong g = Mahjong.start();
        g.newGame(2);
        assertEquals(2, g.of(g.seat(0), "drawCount"));
        int[] portraits = new int[4];
        for (int i = 0; i < 4; i++) {
            portraits[i] = (Integer) Mahjong.of(g.seat(i), "drawCount");
            assertEquals(1000, g.gcInt("playerScores", i));
            assertEquals(13, g.tiles(i).length);
        }
        assertEquals(4, Arrays.stream(portraits).distinct().count());
        g.play();
        assertEquals(13, g.tiles(0).length);
        assertTrue(g.gc("leadCard") != null);
    }
}
