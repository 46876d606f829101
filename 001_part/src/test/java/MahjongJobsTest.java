/*
 * Drives the Mahjong MIDlet end to end through the Mahjong helper, the way a user would. Each test
 * gets empty record stores from device(), launches the game and reaches play through menu entries,
 * commands and keys. It then rigs hands, the wall or GameCanvas statics through reflection on the
 * event thread and checks the resulting states, screens, scores and records. Hands are tile keys
 * (suit * 9 + rank), and states and screens are the numbers GameCanvas and GameCanvas2 hold, read
 * through state() and screen(). stop() destroys every started MIDlet so that no game keeps running
 * into the next test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.MicroEmu;

/** One test per Mahjong job, started from the menu and driven by its commands and keys as a user would. */
class MahjongJobsTest {
    // tile keys: suit * 9 + rank; suit 3 ranks 0-6 are E S W N and the red, green, white dragons
    static final int E = 27, S = 28, N = 30, P = 33;
    /**
     * These are key codes handed to MicroEmu.key. LEFT and RIGHT move the cursor, KEY_1 and KEY_8
     * are the character codes of '1' and '8', and KEY_8 steps the viewed opponent.
     */
    static final int LEFT = -3, RIGHT = -4, KEY_1 = 49, KEY_8 = 56;

    @BeforeEach
    void device() {
        // Runs before every test, so each one starts on empty record stores. The exit test's
        // second start within the same test still sees the first run's save.
        Mahjong.freshDevice();
    }

    @AfterEach
    void stop() throws Exception {
        Mahjong.stopAll();
    }

    /** Menu, new game, round screen and the own first turn, on a wall shuffled the same way each run. */
    static Mahjong ownTurn() throws Exception {
        Mahjong g = Mahjong.start();
        g.menu();
        // The wall's Random is replaced after the menu is up but before New game deals, so seed 7
        // gives the same shuffle on every run.
        Mahjong.put(g.gc("deck"), "random", new Random(7));
        return g.newGame(0).play();
    }

    /** Opponents that cannot claim an honour: scattered tiles, no pairs of honours. */
    static void quietOpponents(Mahjong g) throws Exception {
        // Each seat gets 13 tiles whose suited ranks sit three apart, so no two of them make part
        // of a run. Their only honours are single W, N and dragons 31 and 32, so nobody can claim
        // E, S or P.
        g.deal(1, 0, 0, 3, 6, 9, 12, 15, 18, 21, 24, 29, 31, 32);
        g.deal(2, 1, 4, 7, 10, 13, 16, 19, 22, 25, 29, 30, 31, 32);
        g.deal(3, 2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 30, 31, 32);
    }

    /** Seat discards the tile; the next frame offers it to the other seats. */
    static void discardBy(Mahjong g, int seat, int key) throws Exception {
        // Runs between two paints, so the frame loop never sees the pile with its tile added but
        // the count not yet raised.
        g.ui(() -> {
            Object[] played = (Object[]) g.gc("playedCards");
            int n = g.gcInt("playedCount");
            played[n] = g.tile(key);
            g.gcSet("playedCount", n + 1);
            g.gcSet("currentPlayer", seat);
            // Both nextState and currentState are set to 16, so the very next frame runs the step
            // that offers playedCards[n] to the other seats.
            g.gcSet("nextState", 16);
            g.gcSet("currentState", 16);
        });
    }

    @Test
    void newGameIntroCharacterSelectRoundScreen() throws Exception {
        Mahjong g = Mahjong.start();
        // Scores left over from an earlier game are planted to show that New game resets every
        // seat to 1000.
        g.gcSet("playerScores", new int[] {0, 1500, 700, 1000});
        // Two RIGHT presses move the portrait cursor. Seat 0 must end up with portrait 2, and the
        // opponents must get three other, distinct portraits.
        g.newGame(2);
        int[] portraits = new int[4];
        for (int i = 0; i < 4; i++) {
            portraits[i] = (Integer) Mahjong.of(g.seat(i), "portrait");
            assertEquals(1000, g.gcInt("playerScores", i));
            assertEquals(13, g.tiles(i).length);
        }
        assertEquals(2, portraits[0]);
        assertEquals(4, Arrays.stream(portraits).distinct().count());
        // play() waits for state 6, the own turn. As dealer, seat 0 has already drawn, so leadCard
        // holds that draw.
        g.play();
        assertNotNull(g.gc("leadCard"));
    }

    @Test
    void drawDiscardThenOpponentsPlayTheirTurns() throws Exception {
        Mahjong g = ownTurn();
        g.ui(() -> {
            // Seat 0 holds three runs, a pair of E and a pair of S, and its draw is forced to P, a
            // dragon that no seat holds.
            g.deal(0, 0, 1, 2, 9, 10, 11, 18, 19, 20, E, E, S, S);
            quietOpponents(g);
            g.gcSet("leadCard", g.tile(P));
        });
        g.key(LEFT, Mahjong.FIRE); // the cursor wraps to the drawn tile, which is discarded
        // The discard lands in playedCards[0]. The concealed count stays 13 because the tile that
        // left is the draw held in leadCard.
        assertEquals(P, Mahjong.tileKey(((Object[]) g.gc("playedCards"))[0]));
        assertEquals(13, g.tiles(0).length);
        // States 6 and 7 return control to seat 0, either to draw or to answer an offer. Two
        // played tiles means at least one opponent has discarded as well.
        g.until("the turn to come round", () -> g.gcInt("playedCount") >= 2 && (g.state() == 6 || g.state() == 7));
        assertTrue(g.gcInt("playedCount") >= 2, "opponents discarded");
        // Concealed tiles plus three per meld stays 13, whether or not seat 1 claimed a discard on
        // the way.
        assertEquals(13, g.tiles(1).length + 3 * (Integer) Mahjong.of(g.hand(1), "meldCount"));
    }

    @Test
    void claimPungChowFromThePickerKongAndPass() throws Exception {
        Mahjong g = ownTurn();
        g.ui(() -> {
            // The pair of 4s is for the pung, 18, 19 and 21 serve the chows on 20, and the three
            // 13s are for the kong. leadCard is cleared so that no drawn tile is pending.
            g.deal(0, 4, 4, 18, 19, 21, 13, 13, 13, E, E, S, N, P);
            quietOpponents(g);
            g.gcSet("leadCard", null);
        });
        // Seat 3 sits just before seat 0, so this discard is also chow-eligible, yet the pung is
        // what gets preselected.
        discardBy(g, 3, 4);
        g.until("claim offer", () -> g.state() == 7);
        g.key(Mahjong.FIRE); // pung is preselected
        // State 10 follows a claim and waits for seat 0's discard; meld state 5 marks the pung.
        assertEquals(10, g.state());
        assertEquals(5, Mahjong.of(((Object[]) Mahjong.of(g.hand(0), "melds"))[0], "state"));
        g.key(Mahjong.FIRE); // discard after the claim
        g.until("the discard offered", () -> g.state() != 10 && g.state() != 16);

        // The redeal clears the pung meld, so the chow becomes melds[0]. Its 11 keys match the 11
        // concealed tiles left after a pung.
        g.ui(() -> g.deal(0, 18, 19, 21, 13, 13, 13, E, E, S, N, P));
        discardBy(g, 3, 20); // 1-2-(3) or 2-(3)-4 of the third suit: the chow picker
        g.until("claim offer", () -> g.state() == 7);
        g.key(Mahjong.FIRE);
        // Two chow shapes fit 20, so FIRE opens the picker (state 8) instead of claiming at once.
        assertEquals(8, g.state());
        g.key(Mahjong.FIRE); // first choice: 1-2-3
        assertEquals(10, g.state());
        Object chow = ((Object[]) Mahjong.of(g.hand(0), "melds"))[0];
        assertEquals(2, Mahjong.of(chow, "state"));
        assertEquals(0, g.gcInt("playerFlags", 0), "the claim animation shows a chow");
        g.key(Mahjong.FIRE);

        // 13 keys again: three 13s for the kong, and 9, 10 and 11 to keep the hand at full size.
        g.ui(() -> g.deal(0, 21, 13, 13, 13, E, E, S, N, P, 0, 9, 10, 11));
        // Seat 1 is not the seat before seat 0, so no chow is offered on this discard.
        discardBy(g, 1, 13); // a kong on a discard, with a replacement tile from the back of the wall
        g.until("claim offer", () -> g.state() == 7);
        // The tail is read before the claim, so the replacement draw can be seen taking exactly
        // one tile from the back of the wall.
        int tail = (Integer) Mahjong.of(g.gc("deck"), "tail");
        // RIGHT moves the choice from the preselected pung to kong.
        g.key(RIGHT, Mahjong.FIRE);
        assertEquals(6, Mahjong.of(((Object[]) Mahjong.of(g.hand(0), "melds"))[0], "state"));
        assertEquals(tail - 1, Mahjong.of(g.gc("deck"), "tail"));
        // Thirteen tiles minus the three 13s leaves 10, and the replacement tile makes 11.
        assertEquals(11, g.tiles(0).length);
        g.key(Mahjong.FIRE);

        g.ui(() -> g.deal(0, 4, 4, 21, 13, 13, E, E, S, N, P, 9, 10, 11));
        discardBy(g, 3, 4);
        g.until("claim offer", () -> g.state() == 7);
        int played = g.gcInt("playedCount");
        g.key(LEFT, LEFT, Mahjong.FIRE); // from pung left, round to pass
        g.until("own draw", () -> g.state() == 6);
        // Passing leaves the pile count unchanged. Seat 0 then draws into leadCard, so its
        // concealed count is still 13.
        assertEquals(played, g.gcInt("playedCount"));
        assertEquals(13, g.tiles(0).length);
    }

    @Test
    void lookAtTheOtherOpponents() throws Exception {
        Mahjong g = ownTurn();
        // Each KEY_8 press steps nextPlayer from 1 to 3 to 2 and back to 1, so the view cycles
        // through all three opponents.
        assertEquals(1, g.gcInt("nextPlayer"));
        g.key(KEY_8);
        assertEquals(3, g.gcInt("nextPlayer"));
        g.key(KEY_8);
        assertEquals(2, g.gcInt("nextPlayer"));
        g.key(KEY_8);
        assertEquals(1, g.gcInt("nextPlayer"));
    }

    /** The own next draw completes a full flush (nine waits in one suit). */
    static void drawWinningTile(Mahjong g) throws Exception {
        g.ui(() -> {
            // Three 0s, ranks 1 to 7 and three 8s of one suit form a hand that any of its nine
            // ranks completes. The forced draw of 4 is one of them.
            g.deal(0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8);
            g.nextDraw(4);
            g.gcSet("leadCard", null);
            g.gcSet("currentPlayer", 0);
            // startTurn is called for seat 0 directly, so the forced tile is drawn at once and the
            // win offer (state 7) follows.
            g.call("GameCanvas", "startTurn");
        });
        g.until("win offer", () -> g.state() == 7);
    }

    /** A self-drawn full flush; a key during the win reveal; the summary, ranking and the next hand. */
    @Test
    void selfDrawnWinIsScoredOnceThenRankingAndNextHand() throws Exception {
        Mahjong g = ownTurn();
        drawWinningTile(g);
        g.key(Mahjong.FIRE); // win is preselected
        g.key(Mahjong.FIRE); // a key during the reveal
        g.until("win summary", () -> g.screen() == 13 && g.showing("GameCanvas2"));
        // Waiting more than two 300 ms frames shows that the summary does not move on by itself.
        Thread.sleep(700);
        assertTrue(g.showing("GameCanvas2"), "the summary stays up");
        Vector<?> yaku = (Vector<?>) g.gc("winningYaku");
        assertEquals("CYC7", yaku.get(0));
        // The last yaku entry is the payout exponent. On a self-drawn win each of the other three
        // pays 1 << exponent, with their scores floored at 0, and seat 0 gains three times that.
        int pay = 1 << (Integer) yaku.lastElement();
        assertEquals(1000 + 3 * pay, g.gcInt("playerScores", 0));
        for (int i = 1; i < 4; i++) {
            assertEquals(Math.max(0, 1000 - pay), g.gcInt("playerScores", i));
        }
        g.toRanking();
        // The ranking copies seat 0's new total into rankScores[0].
        assertEquals(1000 + 3 * pay, g.gcInt("rankScores", 0));
        g.command("Continue");
        g.until("next hand", () -> g.screen() == 20);
        assertEquals(0, g.gcInt("turnStep"), "the dealer won and deals again");
        // commands() sorts the labels, so the round screen must show exactly Back and Continue.
        assertEquals(Arrays.asList("Back", "Continue"), g.commands());
    }

    @Test
    void winOnADiscardIsPaidByTheDiscarder() throws Exception {
        Mahjong g = ownTurn();
        g.ui(() -> {
            g.deal(0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8);
            g.gcSet("leadCard", null);
        });
        // Seat 2, opposite, discards the winning 4 while seat 0 has no draw pending.
        discardBy(g, 2, 4);
        g.until("win offer", () -> g.state() == 7);
        g.key(Mahjong.FIRE);
        g.until("win summary", () -> g.screen() == 13 && g.showing("GameCanvas2"));
        // A discard win pays 2 << exponent, and only the discarder pays it. Seat 0 gains the
        // amount, seat 2 loses it (floored at 0), and seats 1 and 3 stay at 1000.
        int pay = 2 << (Integer) ((Vector<?>) g.gc("winningYaku")).lastElement();
        assertArrayEquals(new int[] {1000 + pay, 1000, Math.max(0, 1000 - pay), 1000}, (int[]) g.gc("playerScores"));
    }

    @Test
    void passingOnASelfDrawnKongAndWinKeepsTheTurn() throws Exception {
        Mahjong g = ownTurn();
        g.ui(() -> {
            // Drawing the fourth 4 gives both an own kong and a win, so both are offered together.
            g.deal(0, 0, 0, 0, 2, 3, 4, 4, 4, 6, 7, 8, 8, 8);
            g.nextDraw(4);
            g.gcSet("leadCard", null);
            g.call("GameCanvas", "startTurn");
        });
        g.until("kong and win offer", () -> g.state() == 7);
        // 32 is the own kong on a draw and 64 is the win, the same flag values YakuScorer.getFlags
        // returns.
        assertEquals(32 | 64, g.gcInt("playerActions", 0));
        g.key(RIGHT, Mahjong.FIRE); // from win to pass
        // Passing returns straight to state 6 for seat 0, not to the next seat, and the draw stays
        // in leadCard.
        assertEquals(6, g.state());
        assertEquals(4, Mahjong.tileKey(g.gc("leadCard")), "the drawn tile is still to discard");
    }

    @Test
    void aSeatAtZeroEndsTheGame() throws Exception {
        Mahjong g = ownTurn();
        // Seat 1 starts at only 10, below any payout, so the win takes it to 0.
        g.gcSet("playerScores", new int[] {1000, 10, 1000, 1000});
        drawWinningTile(g);
        g.key(Mahjong.FIRE);
        g.until("win summary", () -> g.screen() == 13 && g.showing("GameCanvas2"));
        assertEquals(0, g.gcInt("playerScores", 1));
        g.toRanking().command("Continue");
        // Because a seat reached 0, Continue on the ranking leads to screen 15 instead of the
        // round screen 20, and only Continue is offered there.
        assertEquals(15, g.screen());
        assertEquals(Arrays.asList("Continue"), g.commands());
        g.command("Continue");
        // Once the game is over, the menu has no Resume entry.
        assertEquals(Arrays.asList("New game", "High scores", "Help"), g.menu());
    }

    /** Two exhausted walls in a row: the draw screen, the ranking, the next hand, and code 2 with its bonus screen. */
    @Test
    void exhaustedWallsAndSecretCode2() throws Exception {
        Mahjong g = ownTurn();
        for (int hand = 0; hand < 2; hand++) {
            g.ui(() -> {
                Object deck = g.gc("deck");
                // Setting head to tail empties the wall, so startTurn has nothing to draw and the
                // hand ends as a draw (screen 11).
                Mahjong.put(deck, "head", Mahjong.of(deck, "tail"));
                g.gcSet("leadCard", null);
                g.call("GameCanvas", "startTurn");
            });
            g.until("drawn game", () -> g.screen() == 11 && g.showing("GameCanvas2"));
            assertEquals(Arrays.asList("Continue"), g.commands());
            if (hand == 0) {
                g.toRanking().command("Continue");
                g.until("next hand", () -> g.screen() == 20);
                g.play();
            }
        }
        // After two drawn hands in a row, passwordStage2 is 1 and password2 holds the code. Its
        // digits are sent as character key codes.
        assertEquals(1, g.gcInt("passwordStage2"));
        for (char digit : ((String) g.gc("password2")).toCharArray()) {
            g.key(digit);
        }
        assertTrue((Boolean) g.gc("showPassword2Message"));
        g.command("Continue");
        assertEquals(11, g.screen(), "Play waits for the bonus screen");
        g.until("bonus screen over", () -> !(Boolean) g.gc("showPassword2Message"));
        // After the bonus screen, the stage is back at 0, so the code works only once per streak.
        assertEquals(0, g.gcInt("passwordStage2"));
        g.toRanking();
    }

    /** Code 1, keyed in during play, runs the slot machine to its end and pays 100 when the three reels match. */
    @Test
    void secretCode1DuringPlayPaysTheBonus() throws Exception {
        Mahjong g = ownTurn();
        g.ui(() -> {
            // Setting stage 1 and code 123 directly arms code 1, so keying '1', '2', '3' during
            // play starts the slot machine.
            g.gcSet("passwordStage1", 1);
            g.gcSet("password1", "123");
            g.gcSet("random", new Random() {
                public int nextInt() {
                    return 0; // the three reels stop on the same tile
                }
            });
        });
        int score = g.gcInt("playerScores", 0);
        g.key('1', '2', '3');
        assertTrue((Boolean) g.gc("showPassword1Message"));
        g.until("slot machine over", () -> !(Boolean) g.gc("showPassword1Message"));
        // The score rises by exactly 100, and play returns to state 6 for seat 0.
        assertEquals(score + 100, g.gcInt("playerScores", 0));
        assertEquals(6, g.state());
    }

    /** Pause and continue; pause, back to the menu and resume in the same run; the host pauses and resumes the app. */
    @Test
    void pauseContinueAndResumeFromTheMenu() throws Exception {
        Mahjong g = ownTurn();
        // The concealed hand is kept to show that neither pausing nor the trip through the menu
        // redeals.
        int[] hand = g.tiles(0);
        g.key(Mahjong.PAUSE);
        g.until("pause screen", () -> g.screen() == 18 && g.showing("GameCanvas2"));
        assertEquals(Arrays.asList("Back", "Continue"), g.commands());
        g.command("Continue");
        g.until("play again", () -> g.showing("GameCanvas") && g.state() == 6);
        g.key(Mahjong.PAUSE);
        g.until("pause screen", () -> g.screen() == 18 && g.showing("GameCanvas2"));
        g.command("Back");
        // While a hand is live, Back from the pause screen gives the menu with Resume first.
        assertEquals(Arrays.asList("Resume", "New game", "High scores", "Help"), g.menu());
        g.choose("Resume");
        g.until("pause screen", () -> g.screen() == 18 && g.showing("GameCanvas2"));
        g.command("Continue");
        g.until("play again", () -> g.showing("GameCanvas") && g.state() == 6);
        assertArrayEquals(hand, g.tiles(0));
        org.microemu.MIDletBridge.getMIDletAccess(g.midlet).pauseApp(); // as the host pauses the MIDlet
        org.microemu.MIDletBridge.getMIDletAccess(g.midlet).startApp(); // and resumes it
        // The sleep gives the game more than two frames to react to the resume. It must still be
        // in play with the same hand.
        Thread.sleep(700);
        assertTrue(g.showing("GameCanvas") && g.state() == 6, "the hand goes on");
        assertArrayEquals(hand, g.tiles(0));
    }

    /** Exit during a hand saves it; the next run offers Resume and the hand goes on as it was. */
    @Test
    void exitSavesTheHandAndTheNextRunResumesIt() throws Exception {
        Mahjong g = ownTurn();
        int[] hand = g.tiles(0);
        // The pending draw is kept so it can be checked after the restart.
        int drawn = Mahjong.tileKey(g.gc("leadCard"));
        g.key(Mahjong.PAUSE);
        g.until("pause screen", () -> g.screen() == 18 && g.showing("GameCanvas2"));
        g.command("Back");
        g.menu();
        // Exit writes the hand into the 4otherRms03c store. No freshDevice runs before the second
        // start, so the record is still there.
        g.command("Exit");
        assertNotNull(Mahjong.record("4otherRms03c"));

        // The second start loads fresh copies of the game classes, so only the record store
        // carries the hand across.
        Mahjong next = Mahjong.start();
        assertEquals("Resume", next.menu().get(0));
        next.choose("Resume");
        next.until("round screen", () -> next.screen() == 20 && next.showing("GameCanvas2"));
        next.play();
        assertArrayEquals(hand, next.tiles(0));
        assertEquals(drawn, Mahjong.tileKey(next.gc("leadCard")));
    }

    @Test
    void highScoresForm() throws Exception {
        // The rank record is written before start so that the High scores form reads it.
        Mahjong.putRecord("rankRms03c", String.format(MahjongStartTest.RANK, 0));
        Mahjong g = Mahjong.start();
        g.choose("High scores");
        Form form = (Form) g.current();
        assertEquals("High scores", form.getTitle());
        // Each of the five rank entries gives two items, a date line and a score line.
        assertEquals(10, form.size());
        assertEquals("2024/03/05:\n", ((StringItem) form.get(0)).getText());
        assertEquals("1200\n", ((StringItem) form.get(1)).getText());
        // An entry that was never set shows dashes in the date layout.
        assertEquals("----/--/--:\n", ((StringItem) form.get(2)).getText());
        g.command("Back");
        assertEquals("New game", g.menu().get(0));
    }

    @Test
    void helpForm() throws Exception {
        Mahjong g = Mahjong.start();
        g.choose("Help");
        Form form = (Form) g.current();
        assertEquals("Help", form.getTitle());
        String text = ((StringItem) form.get(0)).getText();
        // No unfilled {i} may remain in the key help text.
        assertTrue(text.contains(": discard or confirm") && !text.contains("{"), text);
        g.command("Back");
        assertEquals("New game", g.menu().get(0));
    }

    @Test
    void moreGamesEntryFollowsTheAppProperties() throws Exception {
        try {
            // The entry needs both a URL and status "on". The finally block sets status back to
            // "off", so later starts see only three entries.
            MicroEmu.appProperty("more_games_url", "http://example.com/games");
            MicroEmu.appProperty("more_games_status", "on");
            Mahjong g = Mahjong.start();
            assertEquals(Arrays.asList("New game", "High scores", "Help", "More games"), g.menu());
            g.choose("More games"); // the device cannot open it, so the game stays
            assertEquals(4, g.menu().size());
        } finally {
            MicroEmu.appProperty("more_games_status", "off");
        }
        assertEquals(3, Mahjong.start().menu().size());
    }

    @Test
    void soundsPlayTheirTracks() throws Exception {
        SoundPlayer sounds = new SoundPlayer();
        // Each pair is a sound code and the track it must select; for example, code 3 selects
        // track 4 and code 8 selects track 5.
        int[][] codeTrack = {{0, 0}, {3, 4}, {6, 1}, {7, 2}, {8, 5}, {10, 3}};
        for (int[] ct : codeTrack) {
            sounds.playSound(ct[0]);
            assertEquals(ct[1], Mahjong.of(sounds, "currentTrack"), "sound " + ct[0]);
        }
    }
}
