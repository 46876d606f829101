/*
 * Checks the rules the jobs depend on, mostly by calling the game classes directly. YakuScorer
 * hands dealt from a laid-out Wall yield claim flags, yaku lists and melds, and a full Wall is
 * checked for its deal and its draws from both ends. A running MIDlet is used to resolve competing
 * claims through evaluateCards and to round-trip saved games and rank records through the record
 * stores. stop() destroys any MIDlets a test started.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: scoring, the wall, claim priority, and the saved records. */
class MahjongRulesTest {
    static final int E = 27, S = 28, W = 29, M = 31;

    @AfterEach
    void stop() throws Exception {
        Mahjong.stopAll();
    }

    /** A hand dealt from a wall laid out with these tiles (keys suit * 9 + rank). */
    static YakuScorer hand(int roundWind, int seatWind, int... keys) {
        // The keys go into the first wall slots, and head 0 with tail at their count makes deal
        // take them in order as the 13-tile hand.
        Wall wall = new Wall();
        for (int i = 0; i < keys.length; i++) {
            wall.tileArray[i].setPosition(keys[i] / 9, keys[i] % 9);
        }
        wall.head = 0;
        wall.tail = keys.length;
        YakuScorer y = new YakuScorer();
        y.deal(wall, roundWind, seatWind);
        return y;
    }

    static Tile tile(int key) {
        return new Tile(key / 9, key % 9);
    }

    @Test
    void yakuAndPoints() {
        // one suit, runs only: full flush and no pungs; a pung claim is also open
        YakuScorer y = hand(0, 0, 9, 10, 11, 12, 13, 14, 15, 16, 17, 9, 10, 11, 17);
        // The second 17 completes two 1-2-3 runs, 4-5-6, 7-8-9 and a pair of 17s. The result is 8
        // (pung on the pair) plus 64 (win), with no chows because seat argument 1 is not the next
        // seat.
        assertEquals(8 | 64, y.getFlags(tile(17), 1));
        // The list ends with the payout exponent, which is the sum of the yaku values: 7 + 1 = 8.
        // Below, 3 + 3 + 1 = 7 and 1 + 1 + 1 = 3.
        assertEquals(Arrays.asList("CYC7", "PW1", 8), y.getYakuList());
        // honours and one suit, pungs only, a dragon pung
        y = hand(0, 1, 0, 0, 0, 4, 4, 4, M, M, M, S, S, 8, 8);
        assertEquals(8 | 64, y.getFlags(tile(8), 0));
        assertEquals(Arrays.asList("WYC3", "TTW3", "M1", 7), y.getYakuList());
        // the east pung is both the round wind and the seat wind; self-drawn adds CM1
        y = hand(0, 0, E, E, E, 0, 1, 2, 9, 10, 11, 18, 19, 20, 5);
        // Seat argument 2 is a self-draw, which adds CM1. The single 5 becomes the pair, so only
        // the win flag 64 is set.
        assertEquals(64, y.getFlags(tile(5), 2));
        assertEquals(Arrays.asList("E1", "EP1", "CM1", 3), y.getYakuList());
        // a complete hand without any yaku is no win
        y = hand(0, 0, 0, 1, 2, 9, 10, 11, 18, 19, 20, 3, 3, 3, 5);
        assertEquals(0, y.getFlags(tile(5), 1));
        // the payout exponent is the last entry: 2^8
        assertEquals(256, GameCanvas.powerOfTwo(8));
    }

    @Test
    void claimFlags() {
        YakuScorer y = hand(0, 0, 0, 1, 3, 4, 5, 5, 5, E, S, W, M, 18, 26);
        // Tile 2 fits three chow shapes, 0-1-2, 1-2-3 and 2-3-4, giving flags 1, 2 and 4.
        assertEquals(1 | 2 | 4, y.getFlags(tile(2), 0), "chows only for the next seat");
        assertEquals(0, y.getFlags(tile(2), 1));
        assertEquals(8 | 16, y.getFlags(tile(5), 1), "pung or kong on a discard");
        assertEquals(32, y.getFlags(tile(5), 2), "own kong on a draw");
        y.formMeld(8, tile(M)); // no pair of it: nothing happens
        assertEquals(0, y.getMeldCount());
        y.formMeld(16, tile(5));
        assertEquals(1, y.getMeldCount());
        // Meld state 6 marks the kong. The three 5s leave the 13-tile hand, leaving 10.
        assertEquals(6, y.getMelds()[0].state);
        assertEquals(10, y.getTileCount());
    }

    @Test
    void wallDealsFromTheFrontAndDrawsFromBothEnds() {
        Wall wall = new Wall();
        wall.initTiles();
        wall.head = 0;
        wall.tail = wall.size;
        int[] kinds = new int[34];
        for (Tile t : wall.tileArray) {
            kinds[t.key()]++;
        }
        int[] four = new int[34];
        Arrays.fill(four, 4);
        // Each of the 34 kinds appears four times, 136 tiles in all.
        assertArrayEquals(four, kinds);

        YakuScorer[] seats = new YakuScorer[4];
        for (int i = 0; i < 4; i++) {
            seats[i] = new YakuScorer();
            seats[i].deal(wall, 0, i);
            assertEquals(13, seats[i].getTileCount());
        }
        // Four seats take 13 tiles each from the front, so head moves to 52.
        assertEquals(52, wall.head);
        assertSame(wall.tileArray[52], wall.drawFirst());
        assertSame(wall.tileArray[135], wall.drawLast());
        int drawn = 2;
        while (!wall.isEmpty()) {
            assertTrue(drawn % 2 == 0 ? wall.drawFirst() != null : wall.drawLast() != null);
            drawn++;
        }
        // Draws alternate between front and back. Counting from the 2 already drawn, the loop ends
        // at 84, the 136 - 52 tiles left after the deal.
        assertEquals(136 - 52, drawn);
        assertNull(wall.drawFirst());
        assertNull(wall.drawLast());
    }

    /** Seat 0 (or 2) discards a 5 of the first suit; who gets it. */
    @Test
    void claimPriority() throws Exception {
        Mahjong.freshDevice();
        Mahjong g = Mahjong.start();
        g.menu();
        int[] chow = {2, 3, E, S}, pung = {4, 4, E, S}, none = {E, E, S, S}, win = {0, 1, 2, 3, 5, 6, 7, 8, E, E, E, W, W};
        // Tile 4 is the discard. The first case shows a pung beating a chow (state 17, seat 2),
        // and the second shows a win beating both (state 12, winner 3). In the third, seat 0 can
        // claim, so state 7 offers the tile to the user and currentPlayer stays at discarder 2.
        Object[][] cases = { // discarder, hands of seats 0-3, then the state and the claiming seat
            {0, none, chow, pung, none, 17, 2},
            {0, none, chow, pung, win, 12, 3},
            {2, pung, none, none, chow, 7, 2},
        };
        for (Object[] c : cases) {
            // The setup and evaluateCards run between two paints. A failed assertion inside is an
            // Error, which ui() rethrows on the test thread.
            g.ui(() -> {
                for (int seat = 0; seat < 4; seat++) {
                    g.deal(seat, (int[]) c[1 + seat]);
                }
                Object[] played = (Object[]) g.gc("playedCards");
                played[0] = g.tile(4);
                g.gcSet("playedCount", 1);
                g.gcSet("currentPlayer", c[0]);
                g.call("GameCanvas", "evaluateCards");
                assertEquals(c[5], g.gc("nextState"));
                assertEquals(c[6], g.gc((Integer) c[5] == 12 ? "winnerIndex" : "currentPlayer"));
            });
        }
    }

    /** A Chinese locale loads the /chi/ pictures, and every picture after them too. */
    @Test
    void chineseLocaleLoadsAllPictures() throws Exception {
        Mahjong.freshDevice();
        // The language is set before loadImages, so the loader picks the /chi/ picture set.
        GameCanvas.language = "zh";
        GameRenderer r = new GameRenderer();
        r.loadImages();
        assertEquals(240, ((javax.microedition.lcdui.Image) Mahjong.of(r, "actionImage0")).getWidth());
        assertEquals(30, ((javax.microedition.lcdui.Image[]) Mahjong.of(r, "cheat02Images"))[9].getWidth());
    }

    @Test
    void recordsSurviveSaveAndLoad() throws Exception {
        Mahjong.freshDevice();
        Mahjong g = MahjongJobsTest.ownTurn();
        g.ui(() -> {
            g.gcSet("playerScores", new int[] {1200, 900, 64, 1000});
            g.gcSet("rankScores", new int[] {1200, 300, 0, 0, 0});
            ((String[]) g.gc("rankNames"))[1] = "2024:03:05";
            g.gcSet("password1", "037");
            g.gcSet("passwordStage2", 1);
        });
        int[][] hands = new int[4][];
        for (int i = 0; i < 4; i++) {
            hands[i] = g.tiles(i);
        }
        int drawn = Mahjong.tileKey(g.gc("leadCard"));
        Object deck = g.gc("deck");
        int head = (Integer) Mahjong.of(deck, "head");
        g.ui(() -> {
            g.call("GameCanvas", "saveGameState");
            g.call("GameCanvas", "saveRankRecord");
            // Redealing and overwriting every field means the assertions below can only pass if
            // loading restores them from the records.
            g.call("GameCanvas", "shuffleAndDeal");
            g.gcSet("playerScores", new int[4]);
            g.gcSet("rankScores", new int[5]);
            g.gcSet("password1", "111");
            g.gcSet("passwordStage2", 0);
            g.gcSet("resumeAvailable", 1);
            g.call("GameCanvas", "loadGameState");
            g.call("GameCanvas", "loadRankRecord");
        });
        // The rank record starts with dashes for the unset entry 0, followed by entry 1's name.
        assertTrue(Mahjong.record("rankRms03c").startsWith("----:--:--:2024:03:05:"));
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(hands[i], g.tiles(i));
        }
        assertArrayEquals(new int[] {1200, 900, 64, 1000}, (int[]) g.gc("playerScores"));
        assertEquals(drawn, Mahjong.tileKey(g.gc("leadCard")));
        assertEquals(head, Mahjong.of(deck, "head"));
        assertArrayEquals(new int[] {1200, 300, 0, 0, 0}, (int[]) g.gc("rankScores"));
        assertEquals("2024:03:05", ((String[]) g.gc("rankNames"))[1]);
        assertEquals("037", g.gc("password1"));
        assertEquals(1, g.gcInt("passwordStage2"));
    }
}
