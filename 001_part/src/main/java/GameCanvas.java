/*
 * Runs a four-seat tile game on a MIDP canvas. Each paint acts on currentState, drives the
 * computer seats' turns and then promotes nextState, while keyPressed moves the local player's
 * cursor and applies that seat's discards and claims. A turn goes from startTurn to the local draw
 * or to handleDraw; resolveDiscard puts a tile on the pile, and evaluateCards checks the other
 * seats for a win, then a quad or triplet, then a run, before passing the turn on. All state is
 * static and is shared with GameRenderer, GameCanvas2 and the MJ midlet. Two record stores hold
 * the rank table with the secret-screen counters, and a full game snapshot; both are
 * colon-separated text read back through splitColons.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// The central game canvas: handles painting, key presses, and screen transitions.
// Turn logic lives here; rendering is delegated to GameRenderer.
public final class GameCanvas extends Canvas {
	// Logical screen states referenced by paint() and keyPressed().
	static final int STATE_FRONT_PAGE = 2;
	/**
	 * currentState also takes bare codes used below without names: 5 (computer seat draws), 11
	 * (wall exhausted), 18 (menu) and the initial 21.
	 */
	static final int STATE_PLAYER_DISCARD = 6;
	static final int STATE_TAKE_DISCARD = 7;
	static final int STATE_CHI_PICK = 8;
	static final int STATE_ANIMATING = 10;
	static final int STATE_WIN_PLAYER = 12;
	static final int STATE_WIN_OPPONENT = 13;
	static final int STATE_GAME_END = 15;
	static final int STATE_CLAIM_CHECK = 16;
	static final int STATE_MELD_ANIM = 17;
	static final int STATE_RESUME = 24;
	static final int STATE_SLIDING = 25;
	static final int STATE_OPENING = 28;

	// Text ids of the wind and seat names used by the renderer.
	static final int[] windTextIds = new int[]{ 28, 20, 12, 23 };
	/**
	 * Indexed by seat; drawMeldResult receives seatTextIds[seat] for the seat whose meld or win is
	 * shown.
	 */
	static final int[] seatTextIds = new int[]{ 22, 32, 31, 30 };

	// Text ids of the action names and their help, shown in the info panel of the action menu.
	private static final int[] actionTextIds = new int[]{ 38, 36, 37, 35, 39 };
	/**
	 * Both arrays are indexed by selectedAction: 0 run, 1 triplet, 2 quad, 3 win, 4 pass, matching
	 * the branches in the STATE_TAKE_DISCARD key handler.
	 */
	private static final int[] actionHelpTextIds = new int[]{ 44, 42, 43, 41, 45 };

	// Currently selected option in the run picker.
	private static int selectedColumn = 0;
	// Cursor column (0..13) over the local player's hand; 13 is the drawn tile.
	private static int cursorPosition = 0;
	// Selected entry (0..4) in the action menu.
	private static int selectedAction = 0;
	/**
	 * Cast to MJ wherever the menu, commands or the game canvas must be switched.
	 */
	private static MIDlet midlet;
	/**
	 * Only read through randomInt, for seat values and secret codes.
	 */
	private static Random random;
	// True while the local player's meld animation is playing.
	private static boolean showHint = true;
	/**
	 * Centres the pointer image in a 17-pixel hand column; set once in the constructor.
	 */
	private static int leftMargin = 0;
	// Set when the saved round had already ended, so resuming starts a new deal.
	private static boolean hasSavedGame = false;
	// Currently active screen state.
	static int currentState = 21;
	// Next screen state selected by transitions; promoted to currentState each paint.
	static int nextState = 21;
	// Set when the app is paused mid-game (hideNotify), so resume can restore state.
	static boolean wasPaused = false;
	// State that was active when the menu was opened.
	static int lastState = 0;
	// Cleared after a snapshot is loaded; resumeOrRestart then restores the saved state.
	static boolean needsNewGame = true;
	// Frame counter for the intro and the local player's meld animation.
	private static int animationFrame = 0;
	/**
	 * Not set or read by any method here.
	 */
	static boolean isLoaded = false;
	// Background thread driving the canvas.
	private static RepaintTimer repaintLoop;
	/**
	 * Live tiles sit in tileArray[head..tail); drawFirst serves normal draws and drawLast the
	 * replacement tile after a quad.
	 */
	private static Wall deck;
	/**
	 * Seat 0 is the local player; seats 1 to 3 are played by evaluateCards and resolveDiscard.
	 */
	static YakuScorer[] players = new YakuScorer[4];
	/**
	 * Copied to seat 0 by dealHands.
	 */
	static int chosenPortrait = 0;
	// Discard pile records.
	static Tile[] playedCards = new Tile[144];
	/**
	 * Next free slot in playedCards, so the latest discard is playedCards[playedCount - 1].
	 */
	static int playedCount = 0;
	/**
	 * Written into the snapshot so a resumed game can restore it.
	 */
	private static Tile lastPlayedCard;
	// Tile just drawn by the local player (null when none).
	private static Tile leadCard;
	// Per-seat valid-action flags: bit0 chi-left, bit1 chi-center, bit2 chi-right,
	// bit3 triplet, bit4 quad, bit5 concealed-quad, bit6 win.
	private static int[] playerActions = new int[4];
	// Per-seat meld animation kind: 0 run, 1 triplet, 2 quad.
	private static int[] playerFlags = new int[4];
	// Number of run options available to the local player (selectedColumn upper bound).
	private static int matchingCount = 0;
	// Number of rounds played.
	private static int turnCounter = 0;
	// Round index passed to the deal and the renderer; advances every four dealer turns.
	static int roundWind = 0;
	// Dealer seat for the current round.
	static int turnStep = 0;
	// Seat whose turn it is.
	private static int currentPlayer = 0;
	// Seat that won the current hand.
	static int winnerIndex = 0;
	// Seat that discarded the winning tile (equals winnerIndex on a self-draw).
	private static int discarder = 0;
	// Scoring list of the winner; its last element is the exponent of the payout.
	static Vector winningYaku = null;
	// Frames elapsed since the last timed transition.
	private static int animCounter = 0;
	// Action flag of the meld being animated (same bits as playerActions).
	private static int pendingCardFlag = 0;
	// Per-suit tally used by resolveDiscard.
	private static int[] suitCounts = new int[4];
	// Per-seat scores.
	static int[] playerScores = new int[]{ 1000, 1000, 1000, 1000 };
	// State to return to after the intro or a pause.
	static int savedState = 0;
	// Set to 1 when the canvas was hidden during play.
	static int hideCount = 0;
	// Frames since the action menu cursor last moved (drives the info panel).
	private static int idleCounter = 0;
	// 1 when a saved game can be resumed.
	static int resumeAvailable = 0;
	// 1 when a seat's score dropped to zero in the last hand.
	static int roundEnded = 0;
	// State code persisted for cross-session resume.
	static int savedStateCode = 0;
	// Captured locale language code (2-letter prefix).
	static String language = "";
	// Seat currently shown.
	static int nextPlayer = 0;
	// Seat shown before the last change of view.
	private static int previousPlayer = 0;
	/**
	 * Holds a copy of the claimed tile, because the tile itself is popped off the pile before the
	 * meld animation draws it.
	 */
	private Tile meldTile = new Tile();
	// Outcome of the last hand: 0 wall exhausted, 1 local player won, 2 another seat won; -1 before the first hand.
	private static int lastTurnType = -1;

	// Secret-screen activation flags and counters.
	static int passwordStage1 = 0;
	/**
	 * Each stage flag is set to 1 when a streak earns a code, and cleared again when that code is
	 * typed.
	 */
	static int passwordStage2 = 0;
	/**
	 * Consecutive hands won by the local player; three in a row arm the first secret screen.
	 */
	private static int counter1 = 0;
	/**
	 * Consecutive hands that ended with the wall exhausted; two in a row arm the second secret
	 * screen.
	 */
	private static int counter2 = 0;
	// Frame timer shared by secret screen transitions.
	static int messageTimer = 0;
	// Numeric activation codes for the two secret screens; user types them.
	static String password1 = "111";
	/**
	 * Replaced by generateCode when a streak completes and reloaded from the rank record on start.
	 */
	static String password2 = "111";
	// Digits typed into the code prompt; self-clears after 15 frames.
	static String enteredDigits = "";
	/**
	 * Single sound player shared by every playSound call.
	 */
	private static SoundPlayer soundPlayer = new SoundPlayer();
	/**
	 * These two flags select the overlay drawn after the main switch in paint; keyPressed ignores
	 * keys while either is set.
	 */
	static boolean showPassword1Message = false;
	static boolean showPassword2Message = false;
	static boolean digitsJustStarted = false;
	/**
	 * Counts paints after the first digit; paint clears the digits once it passes 15.
	 */
	static int digitTimer = 0;
	// Top-5 rank dates, formatted "YYYY:MM:DD"; "----:--:--" marks an empty slot.
	static String[] rankNames = new String[5];

	// Top-5 scores (parallel to rankNames).
	static int[] rankScores = new int[]{ 0, 0, 0, 0, 0 };
	/**
	 * Set by the first key or by the seventh front-page frame, whichever comes first, so the intro
	 * advances only once.
	 */
	private static boolean introShown = false;
	/**
	 * Created in the constructor; paint routes all drawing through it.
	 */
	GameRenderer renderer;


	// Loads the saved records and images and starts the repaint thread.
	public GameCanvas(MIDlet midlet) {
		// Stored statically because the static turn methods need it to switch screens.
		GameCanvas.midlet = midlet;
		random = new Random();
		repaintLoop = new RepaintTimer(this);
		new Thread(repaintLoop).start();
		// Nokia UI call that sets backlight 0 to level 100 while the game runs.
		DeviceControl.setLights(0, 100);
		deck = new Wall();
		deck.initTiles();
		for (int i = 0; i < 4; ++i) {
			players[i] = new YakuScorer();
		}
		for (int i = 0; i < 5; ++i) {
			rankNames[i] = "----:--:--";
		}
		// Must run before the resume check, since resumeAvailable comes from the stored record.
		loadRankRecord();
		if (resumeAvailable == 1) {
			// Gives every seat a hand and a seat value first; loadGameState later overwrites the
			// round from the snapshot.
			dealHands();
		}
		renderer = new GameRenderer();
		GameCanvas.animationFrame = 0;
		// Keeps only the two-letter language prefix of the platform locale.
		GameCanvas.language = System.getProperty("microedition.locale").substring(0, 2);
		// rendererReady stays false here, so initRenderer and the resume path load the images
		// again on this canvas.
		renderer.loadImages();
		nextState = currentState = STATE_FRONT_PAGE;
		playSound(0);
		this.setFullScreenMode(true);
		// Example: a 9-pixel pointer gives (17 - 9) / 2 = 4, and that offset is added to every
		// hand column.
		leftMargin = (17 - renderer.pointerImage.getWidth()) / 2;
	}
	// Plays the sound for the given event code.
	private static void playSound(int sound) {
		// Codes 0, 3, 6, 7, 8 and 10 are forwarded unchanged; any other code plays nothing.
		SoundPlayer sc = soundPlayer;
		switch(sound) {
			case 0:
			sc.playSound(0);
			break;
			case 3:
			sc.playSound(3);
			break;
			case 6:
			sc.playSound(6);
			break;
			case 7:
			sc.playSound(7);
			break;
			case 8:
			sc.playSound(8);
			break;
			case 10:
			sc.playSound(10);
			break;
		}
	}


	// Returns 2^exp using left shifts.
	public static int powerOfTwo(int exp) {
		// An exponent of zero or below returns 1; 5 returns 32; 31 wraps to Integer.MIN_VALUE and
		// 32 or more gives 0, since the bit is shifted out.
		int returnNum = 1;
		for (int i = 0; i < exp; ++i) {
			returnNum <<= 1;
		}
		return returnNum;
	}

	// Starts a new game: gives the other seats distinct random values (0..7), resets scores and deals.
	static void dealHands() {
		players[0].portrait = chosenPortrait;
		playerScores[0] = 1000;
		for (int i = 1; i < 4; ++i) {
			do {
				// Redraws until the value differs from every earlier seat, so the four seats
				// always end up with distinct values; seat 0 keeps chosenPortrait and may clash
				// with nothing before it.
				players[i].portrait = randomInt(8);
				boolean isNew = true;
				for (int j = 0; j < i; ++j) {
					if (players[i].portrait != players[j].portrait) continue;
					isNew = false;
					break;
				}
				if (!isNew) continue;
				// A score is reset only once the seat's value is unique, so the loop exits through
				// this path alone.
				playerScores[i] = 1000;
				break;
			} while (true);
		}
		// A new game restarts the round counter, round wind and dealer before the first deal.
		turnCounter = 0;
		roundWind = 0;
		turnStep = 0;
		shuffleAndDeal();
	}

	// Shows round screen 20 with its Continue and Back commands.
	static void showRoundScreen() {
		// screen 20 first: the canvas the menu hides must not take its old screen for a pause
		GameCanvas2.currentScreen = 20;
		((MJ)midlet).showMenu();
		((MJ)midlet).removeGameCommands();
		((MJ)midlet).addResumeCommands();
		((MJ)midlet).showGameCanvas();
	}

	// Moves to the next round: the dealer passes on unless the dealer won.
	static void nextHand() {
		// Example: dealer 3 and winner 1 move the dealer to 4, which wraps to seat 0 and advances
		// roundWind; if the dealer wins, neither changes.
		++GameCanvas.turnCounter;
		if (GameCanvas.turnStep != GameCanvas.winnerIndex) {
			++GameCanvas.turnStep;
		}
		// roundWind cycles 0 to 3 and wraps back to 0 after the fourth round.
		if (GameCanvas.turnStep > 3) {
			GameCanvas.roundWind = (GameCanvas.roundWind + 1) % 4;
			GameCanvas.turnStep = 0;
		}
	}



	// Shuffles the wall with 200 random swaps and deals a new hand.
	static void shuffleAndDeal() {
		// initTiles rebuilds the full wall before the swaps, so every deal starts from the same
		// set of tiles.
		deck.initTiles();
		// Each of the 200 passes swaps two positions chosen by the wall's own generator; the two
		// positions may be equal.
		for (int i = 0; i < 200; ++i) {
			int first = deck.nextInt(deck.size);
			int second = deck.nextInt(deck.size);
			Tile swap = deck.tileArray[first];
			deck.tileArray[first] = deck.tileArray[second];
			deck.tileArray[second] = swap;
		}
		// Resetting head and tail makes the whole shuffled array the live wall again.
		deck.head = 0;
		deck.tail = deck.size;
		for (int i = 0; i < 4; ++i) {
			// Seat wind is the offset from the dealer: with dealer 2, seat 0 gets (0 - 2 + 4) % 4
			// = 2 and the dealer gets 0.
			players[i].deal(deck, roundWind, (i - turnStep + 4) % 4);
			playerActions[i] = 0;
			playerFlags[i] = 0;
		}
		leadCard = null;
		// The dealer moves first.
		currentPlayer = turnStep;
		// When the local player deals, the view starts on seat 1; otherwise it starts on the
		// dealer's seat.
		if (currentPlayer == 0) {
			nextPlayer = (currentPlayer + 1) % 4;
		} else {
			nextPlayer = currentPlayer;
		}
		// Emptying the pile and the slide state keeps a new hand from showing the last hand's
		// discards or view offset.
		playedCount = 0;
		GameRenderer.sliding = false;
		GameRenderer.slideStep = 0;
		GameRenderer.scrollOffset = 0;
	}

	// Adds a tile to the discard pile.
	private static void pushPlayedCard(Tile tile) {
		// A null tile is skipped, so no sound plays and the pile stays unchanged.
		if (tile != null) {
			playSound(6);
			playedCards[playedCount++] = tile;
			lastPlayedCard = tile;
		}
	}

	// Removes and returns the most recent discard.
	private static Tile popPlayedCard() {
		lastPlayedCard = null;
		// Needs at least one discard on the pile. lastPlayedCard is cleared even though older
		// discards remain below.
		return playedCards[--playedCount];
	}

	// Start a new turn. The local player draws a tile; for other seats the view slides to them first.
	static void startTurn() {
		// Only a computer seat changes the view; on the local turn the view stays wherever the
		// player left it.
		if (currentPlayer % 4 != 0) {
			previousPlayer = nextPlayer;
			nextPlayer = currentPlayer % 4;
		}
		if (currentPlayer == 0) {
			GameRenderer.slideStep = 0;
			GameRenderer.sliding = false;
			// An exhausted wall ends the hand through state 11, which calls settleDrawnHand on the
			// next paint.
			if (deck.isEmpty()) {
				nextState = 11;
				return;
			}
			leadCard = deck.drawFirst();
			// getFlags mode 2 is used for a tile the seat drew itself; evaluateCards passes 0 or 1
			// for another seat's discard.
			playerActions[0] = players[0].getFlags(leadCard, 2);
			// A concealed quad or a win opens the action menu; otherwise the player goes straight
			// to choosing a discard.
			if (canSelfKong() || canWin(playerActions[0])) {
				nextState = 7;
				computeResultType();
			} else {
				nextState = 6;
			}
		} else {
			if (previousPlayer == nextPlayer) {
				// The seat is already shown, so it draws at once.
				GameRenderer.sliding = false;
				handleDraw();
			} else {
				// paint case 25 waits until sliding turns false, then calls handleDraw for this
				// seat.
				GameRenderer.slideStep = 0;
				GameRenderer.sliding = true;
				nextState = currentState = STATE_SLIDING;
			}
		}
	}

	// Current seat draws a tile; verify win or discard.
	private static void handleDraw() {
		// Same exhausted-wall rule as the local draw in startTurn.
		if (deck.isEmpty()) {
			nextState = 11;
			return;
		}
		Tile drawnTile = deck.drawFirst();
		playerActions[currentPlayer] = players[currentPlayer].getFlags(drawnTile, 2);
		if (canWin(playerActions[currentPlayer])) {
			// Setting discarder equal to the winner marks a self-drawn win for settleWin.
			winnerIndex = currentPlayer;
			discarder = currentPlayer;
			winningYaku = players[winnerIndex].getYakuList();
			animCounter = 0;
			nextState = currentState = 12;
		} else {
			// Without a win, the seat discards; state 16 then lets evaluateCards check the other
			// seats' claims on the next paint.
			resolveDiscard(currentPlayer, drawnTile);
			nextState = 16;
		}
	}

	// Tile tally: drop the least-present suit.
	private static void resolveDiscard(int player, Tile extraTile) {
		// The tally is rebuilt on each call from the seat's current hand plus the optional extra
		// tile.
		for (int i = 0; i < 4; ++i) {
			suitCounts[i] = 0;
		}
		for (int i = 0; i < players[player].getTileCount(); ++i) {
			++suitCounts[players[player].hand.tiles[i].suit];
		}
		if (extraTile != null) {
			++suitCounts[extraTile.suit];
		}
		// Because only a strictly larger count is skipped, a tie goes to the highest suit index:
		// counts {3, 5, 2, 2} pick suit 3.
		int minCount = Integer.MAX_VALUE;
		int minSuit = 0;
		for (int j = 0; j < 4; ++j) {
			if (suitCounts[j] > minCount) continue;
			minCount = suitCounts[j];
			minSuit = j;
		}
		if (extraTile != null) {
			// If the extra tile belongs to the chosen suit, it goes straight out and the hand is
			// left unchanged.
			if (extraTile.suit == minSuit) {
				pushPlayedCard(extraTile);
			} else {
				// Otherwise a hand tile of that suit is discarded before the extra tile joins the
				// hand, and sorting restores the hand's order.
				pushPlayedCard(players[player].findTileBySuit(minSuit));
				players[player].addTile(extraTile);
				players[player].sortTiles();
			}
		} else {
			// With no extra tile, as after a claimed meld, the discard comes from the hand alone.
			pushPlayedCard(players[player].findTileBySuit(minSuit));
		}
	}

	// Scan every other seat for win/quad/triplet/run opportunities, then advance the turn.
	private static void evaluateCards() {
		for (int i = 0; i < 4; ++i) {
			if (currentPlayer == i) continue;
			// Only the seat right after the discarder gets type 0: with discarder 3, seat 0 gives
			// 0 - 3 = -3, so 0; seats 1 and 2 get 1.
			int turnType = (i - currentPlayer != 1 && i - currentPlayer != -3) ? 1 : 0;
			playerActions[i] = players[i].getFlags(playedCards[playedCount - 1], turnType);
		}
		// Wins are checked first, in seat order. A computer seat wins at once, while the local
		// player is offered the action menu to accept or pass.
		for (int i = 0; i < 4; ++i) {
			if (currentPlayer == i) continue;
			if (canWin(playerActions[i])) {
				if (i != 0) {
					winnerIndex = i;
					discarder = currentPlayer;
					winningYaku = players[winnerIndex].getYakuList();
					animCounter = 0;
					nextState = currentState = 12;
				} else {
					nextState = currentState = 7;
					computeResultType();
				}
				return;
			}
		}
		// Quad and triplet are checked seat by seat, so a lower seat's triplet comes before a
		// higher seat's quad.
		for (int i = 0; i < 4; ++i) {
			if (currentPlayer == i) continue;
			if (hasQuad(playerActions[i])) {
				if (i != 0) {
					// playerFlags picks the quad animation and pendingCardFlag tells
					// STATE_MELD_ANIM which meld to form once the animation ends.
					playerFlags[i] = 2;
					currentPlayer = i;
					animCounter = 0;
					pendingCardFlag = 16;
					nextState = currentState = 17;
					playSound(7);
					return;
				}
				// The local player's claim is not applied here; the action menu lets them choose.
				nextState = currentState = 7;
				computeResultType();
				return;
			}
			if (!hasTriplet(playerActions[i])) continue;
			if (i != 0) {
				playerFlags[i] = 1;
				currentPlayer = i;
				animCounter = 0;
				pendingCardFlag = 8;
				nextState = currentState = 17;
				playSound(7);
				return;
			}
			nextState = 7;
			computeResultType();
			return;
		}
		// Runs may only be claimed by the seat right after the discarder.
		int chiHolder = (currentPlayer + 1) % 4;
		// The else-if chain stops at the first run bit, so matchingCount is 0 or 1 here; the menu
		// handler counts all options again when the run is chosen.
		if (chiHolder == 0) {
			matchingCount = 0;
			if ((playerActions[chiHolder] & 1) == 1) {
				++matchingCount;
			} else if ((playerActions[chiHolder] & 2) == 2) {
				++matchingCount;
			} else if ((playerActions[chiHolder] & 4) == 4) {
				++matchingCount;
			}
			if (matchingCount > 0) {
				nextState = 7;
				computeResultType();
				return;
			}
		} else {
			// A computer seat claims the first available run in the order left, centre, right.
			if ((playerActions[chiHolder] & 1) == 1) {
				playerFlags[chiHolder] = 0;
				currentPlayer = chiHolder;
				animCounter = 0;
				pendingCardFlag = 1;
				nextState = currentState = 17;
				playSound(7);
				return;
			}
			if ((playerActions[chiHolder] & 2) == 2) {
				playerFlags[chiHolder] = 0;
				currentPlayer = chiHolder;
				animCounter = 0;
				pendingCardFlag = 2;
				nextState = currentState = 17;
				playSound(7);
				return;
			}
			if ((playerActions[chiHolder] & 4) == 4) {
				playerFlags[chiHolder] = 0;
				currentPlayer = chiHolder;
				animCounter = 0;
				pendingCardFlag = 4;
				nextState = currentState = 17;
				playSound(7);
				return;
			}
		}
		// With no claim, play passes to the next seat.
		currentPlayer = (currentPlayer + 1) % 4;
		startTurn();
	}

	// Action accessors.
	public static boolean hasRun(int action) {
		// A run is any of bits 0, 1 or 2.
		if ((action & 1) == 1 || (action & 2) == 2 || (action & 4) == 4) {
			return true;
		}
		return false;
	}

	public static boolean hasTriplet(int action) {
		if ((action & 8) == 8) {
			return true;
		}
		return false;
	}

	public static boolean hasQuad(int action) {
		if ((action & 0x10) == 16) {
			return true;
		}
		return false;
	}

	// Checks the local player's flags.
	public static boolean canSelfKong() {
		// Reads the local seat's flags only, unlike the other checks, which take the flags as an
		// argument.
		if ((playerActions[0] & 0x20) == 32) {
			return true;
		}
		return false;
	}

	public static boolean canWin(int action) {
		if ((action & 0x40) == 64) {
			return true;
		}
		return false;
	}

	// Default the action menu cursor onto the most-likely useful action.
	private static void computeResultType() {
		// Resetting idleCounter hides the info panel until the cursor has rested for six frames.
		idleCounter = 0;
		// Later checks override earlier ones, so the priority is win, run, triplet, quad: flags
		// 0x48 (triplet and win) select 3. With no flag set, the cursor stays where it was.
		if (hasQuad(playerActions[0]) || canSelfKong()) {
			selectedAction = 2;
		}
		if (hasTriplet(playerActions[0])) {
			selectedAction = 1;
		}
		if (hasRun(playerActions[0])) {
			selectedAction = 0;
		}
		if (canWin(playerActions[0])) {
			selectedAction = 3;
		}
	}

	// Handles a hand that ended with the wall exhausted.
	private static void settleDrawnHand() {
		// The streak counts on when the last hand also exhausted the wall, or when no streak has
		// begun; any exhausted wall also ends the win streak.
		if (lastTurnType == 0 || counter2 == 0) {
			++counter2;
			counter1 = 0;
			// Example: a second exhausted wall in a row makes counter2 2, so a fresh code is
			// generated, the stage is armed and the counter restarts from 0.
			if (counter2 == 2) {
				GameCanvas.password2 = generateCode();
			}
			if (counter2 >= 2) {
				GameCanvas.passwordStage2 = 1;
				counter2 = 0;
				GameCanvas.messageTimer = 0;
			}
		} else {
			counter2 = 0;
		}
		// Records this outcome so the next hand can tell whether a streak continues.
		lastTurnType = 0;
		roundEnded = 0;
		// The rank table is updated on a drawn hand as well, with the score unchanged from the
		// last hand.
		if (GameCanvas.hasBetterRank()) {
			GameCanvas.recordRank();
		}
		// GameCanvas2 takes over and shows screen 11 from frame 0.
		GameCanvas2.currentScreen = 11;
		GameCanvas2.frameCounter = 0;
		GameCanvas.playSound(3);
		((MJ)midlet).showMenu();
		((MJ)midlet).removeGameCommands();
		((MJ)midlet).addPlayCommand();
		((MJ)midlet).showGameCanvas();
	}

	// Settles the scores of a won hand.
	private static void settleWin() {
		// The win streak resets when another seat wins, or when the last hand was not a local win
		// and a streak was already counting.
		if (winnerIndex != 0 || lastTurnType != 1 && counter1 != 0) {
			counter1 = 0;
		} else {
			++counter1;
			counter2 = 0;
			// Three local wins in a row generate a new first code and arm its stage.
			if (counter1 == 3) {
				GameCanvas.password1 = generateCode();
			}
			if (counter1 >= 3) {
				GameCanvas.passwordStage1 = 1;
				counter1 = 0;
				GameCanvas.messageTimer = 0;
			}
		}
		if (winnerIndex == 0) {
			lastTurnType = 1;
		} else {
			lastTurnType = 2;
		}
		int bankrupt = 0;
		// The payout is 2 to the power of the last element of the yaku list: an exponent of 4
		// gives 16.
		int points = GameCanvas.powerOfTwo(((Integer)winningYaku.lastElement()).intValue());
		// On a self-draw, each other seat pays: with 16 points the winner gains 48 and every other
		// seat loses 16.
		if (winnerIndex == discarder) {
			playerScores[winnerIndex] = playerScores[winnerIndex] + points * 3;
			playerScores[(winnerIndex + 1) % 4] = playerScores[(winnerIndex + 1) % 4] - points;
			// A score that reaches zero or below is clamped to 0 and flags the game as ended.
			if (playerScores[(winnerIndex + 1) % 4] <= 0) {
				bankrupt = 1;
				playerScores[(winnerIndex + 1) % 4] = 0;
			}
			playerScores[(winnerIndex + 2) % 4] = playerScores[(winnerIndex + 2) % 4] - points;
			if (playerScores[(winnerIndex + 2) % 4] <= 0) {
				bankrupt = 1;
				playerScores[(winnerIndex + 2) % 4] = 0;
			}
			playerScores[(winnerIndex + 3) % 4] = playerScores[(winnerIndex + 3) % 4] - points;
			if (playerScores[(winnerIndex + 3) % 4] <= 0) {
				bankrupt = 1;
				playerScores[(winnerIndex + 3) % 4] = 0;
			}
		} else {
			// On a discard win, only the discarder pays, at double rate: with 16 points the winner
			// gains 32 and the discarder loses 32.
			playerScores[winnerIndex] = playerScores[winnerIndex] + (points << 1);
			playerScores[discarder] = playerScores[discarder] - (points << 1);
			if (playerScores[discarder] <= 0) {
				bankrupt = 1;
				playerScores[discarder] = 0;
			}
		}
		// roundEnded is stored for the result screen; it is 1 when any paying seat hit zero.
		roundEnded = bankrupt;
		if (hasBetterRank()) {
			recordRank();
		}
		// Resets the renderer's scroll for the result screen shown by GameCanvas2.
		GameRenderer.bgOffset = -30;
		GameRenderer.scrollOffset = 0;
		playSound(10);
		GameCanvas2.currentScreen = 13;
		GameCanvas2.frameCounter = 0;
		((MJ)midlet).showMenu();
		((MJ)midlet).removeGameCommands();
		((MJ)midlet).addPlayCommand();
		((MJ)midlet).showGameCanvas();
	}

	// True once this canvas has loaded the renderer's images.
	private boolean rendererReady = false;

	// Loads the renderer's images once.
	public final void initRenderer() {
		// Guards against loading the images twice on this canvas.
		if (!rendererReady) {
			renderer.loadImages();
			rendererReady = true;
		}
	}

	// Paint frame.
	public final void paint(Graphics g) {
		// Any exception during a frame is printed and the frame is dropped, so the loop carries on
		// with the next paint.
		try {
			// MIDP constants: proportional face, plain style, small size.
			g.setFont(Font.getFont(64, 0, 8));
			// The digit prompt expires 16 paints after its first digit, so a slow entry starts
			// over.
			if (digitsJustStarted && ++digitTimer > 15) {
				enteredDigits = "";
				digitsJustStarted = false;
				digitTimer = 0;
			}
			switch (currentState) {
			case STATE_FRONT_PAGE: // 2
				// After seven paints without a key, the intro moves on by itself.
				++animationFrame;
				renderer.drawFrontPage(g);
				if (animationFrame > 6 && !introShown) {
					introShown = true;
					// With a saved game, the state from the snapshot becomes the one to return to;
					// otherwise the front page does.
					if (resumeAvailable == 1) {
						wasPaused = true;
						savedState = savedStateCode;
					} else {
						wasPaused = false;
						savedState = currentState;
					}
					// STATE_OPENING shows the menu on the next paint.
					nextState = currentState = STATE_OPENING;
				}
				break;
			case 5: {
				// State 5 has a computer seat draw and discard during the paint, then draws the
				// table.
				handleDraw();
				renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				break;
			}
			case 6: {
				renderer.drawRoundScreen(g, roundWind, !GameRenderer.sliding, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				// Example: cursor 13 with a margin of 4 puts the pointer at x = 225, over the
				// drawn tile.
				renderer.drawPointer(g, cursorPosition * 17 + leftMargin, 260);
				renderer.drawNextButton(g);
				break;
			}
			case 7: {
				// idleCounter counts paints since the menu cursor last moved.
				++idleCounter;
				renderer.drawGameScreen(g, roundWind, playerActions[0], !GameRenderer.sliding, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				// Action slots are 28 pixels apart from x = 14, so action 3 sits at x = 98.
				renderer.drawPointer(g, 14 + selectedAction * 28, 225 + renderer.pointerImage.getHeight());
				renderer.drawNextButton(g);
				if (idleCounter > 5) {
					renderer.drawInfoPanel(g, selectedAction, actionTextIds[selectedAction], actionHelpTextIds[selectedAction]);
				}
				break;
			}
			case STATE_CHI_PICK: {
				renderer.drawChiPicker(g, playedCards, matchingCount, playerActions[0], roundWind, !GameRenderer.sliding, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCount);
				// Run options are 61 pixels apart, centred on x = 40 for the first one.
				renderer.drawPointer(g, 40 - renderer.pointerImage.getWidth() / 2 + selectedColumn * 61, 215);
				renderer.drawNextButton(g);
				break;
			}
			case 11: {
				settleDrawnHand();
				break;
			}
			case STATE_WIN_PLAYER: {
				renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				// Each branch passes the winner's seat and its seat text, with win kind 3 and no
				// tile.
				if (winnerIndex == 0) {
					renderer.drawMeldResult(g, 3, 0, players, seatTextIds[0], null, 0, playerActions);
				} else if (winnerIndex == 1) {
					renderer.drawMeldResult(g, 3, 1, players, seatTextIds[1], null, 0, playerActions);
				} else if (winnerIndex == 2) {
					renderer.drawMeldResult(g, 3, 2, players, seatTextIds[2], null, 0, playerActions);
				} else if (winnerIndex == 3) {
					renderer.drawMeldResult(g, 3, 3, players, seatTextIds[3], null, 0, playerActions);
				}
				// After three painted frames, state 13 settles the scores.
				if (++animCounter > 2) {
					nextState = 13;
				}
				break;
			}
			case STATE_GAME_END: {
				GameRenderer.scrollOffset = 0;
				playSound(8);
				GameCanvas2.currentScreen = 15;
				((MJ)midlet).removeRetryCommand();
				((MJ)midlet).showGameCanvas();
				break;
			}
			case STATE_CLAIM_CHECK: {
				renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				// Claims are checked after the table is drawn, so the new discard is visible on
				// this frame.
				evaluateCards();
				break;
			}
			case STATE_WIN_OPPONENT: {
				settleWin();
				break;
			}
			case STATE_MELD_ANIM: {
				renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				if (currentPlayer == 1) {
					renderer.drawMeldResult(g, playerFlags[1], 1, players, seatTextIds[1], playedCards[playedCount - 1], animCounter, playerActions);
				} else if (currentPlayer == 2) {
					renderer.drawMeldResult(g, playerFlags[2], 2, players, seatTextIds[2], playedCards[playedCount - 1], animCounter, playerActions);
				} else if (currentPlayer == 3) {
					renderer.drawMeldResult(g, playerFlags[3], 3, players, seatTextIds[3], playedCards[playedCount - 1], animCounter, playerActions);
				}
				// The meld is applied only when animCounter reaches 6; until then the animation
				// keeps playing.
				if (++animCounter == 1 || animCounter <= 5) break;
				// The claimed discard is taken off the pile into the seat's meld.
				players[currentPlayer].formMeld(pendingCardFlag, popPlayedCard());
				// A quad gets a replacement tile from the wall's end before the seat discards.
				if (pendingCardFlag == 16 || pendingCardFlag == 32) {
					resolveDiscard(currentPlayer, deck.drawLast());
				} else {
					resolveDiscard(currentPlayer, null);
				}
				playerFlags[currentPlayer] = 0;
				// Once a computer seat melds and discards, the other seats may claim that discard;
				// for any other flag, play moves on to the next seat.
				if (pendingCardFlag == 8 || pendingCardFlag == 16 || pendingCardFlag == 1 || pendingCardFlag == 2 || pendingCardFlag == 4) {
					evaluateCards();
					break;
				}
				currentPlayer = (currentPlayer + 1) % 4;
				startTurn();
				break;
			}
			// State 18 hands the display to GameCanvas2's menu screen.
			case 18: {
				GameCanvas2.currentScreen = 18;
				((MJ)midlet).showGameCanvas();
				break;
			}
			case STATE_RESUME: {
				if (!rendererReady) {
					renderer.loadImages();
					rendererReady = true;
				}
				// The snapshot is read first, so the cursor below is computed from the restored
				// hand size.
				loadGameState();
				resumeAvailable = 0;
				needsNewGame = false;
				switch (savedStateCode) {
				case 6:
					// The hand fills the columns to the right, so with 10 tiles the cursor starts
					// at 3; column 13 is the drawn tile.
					cursorPosition = 13 - players[0].getTileCount();
					break;
				case 10:
					// After a claim there is no drawn tile, so the first hand column is one
					// further right.
					cursorPosition = 13 - players[0].getTileCount() + 1;
					break;
				default:
					try {
						cursorPosition = 13 - players[0].getTileCount();
					} catch (Exception e) {
						System.out.println("hoho");
					}
					break;
				}
				System.out.println(new StringBuffer().append("dataState ").append(savedStateCode).toString());
				// A snapshot taken after the hand had ended is replaced by a fresh deal;
				// needsNewGame stays true, so resumeOrRestart does not restore the old state.
				if (hasSavedGame) {
					System.out.println("new game");
					shuffleAndDeal();
					needsNewGame = true;
				}
				GameCanvas2.currentScreen = 18;
				showRoundScreen();
				break;
			}
			case 25: {
				if (!GameRenderer.sliding) {
					handleDraw();
					renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
					break;
				}
				if (GameRenderer.slideStep < 2) {
					renderer.drawRoundScreen(g, roundWind, false, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
					break;
				}
				renderer.drawRoundScreen(g, roundWind, true, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				break;
			}
			case STATE_OPENING: {
				((MJ)midlet).showMenu();
				break;
			}
			case STATE_ANIMATING: {
				renderer.drawRoundScreen(g, roundWind, !GameRenderer.sliding, players, currentState, winnerIndex, nextPlayer, leadCard, previousPlayer, playedCards, playedCount);
				if (showHint) {
					if (animationFrame == 0) {
						playSound(7);
					}
					renderer.drawMeldResult(g, playerFlags[0], 0, players, seatTextIds[0], meldTile, animationFrame, playerActions);
					if (animationFrame > 3) {
						showHint = false;
						playerActions[0] = 0;
						animationFrame = -1;
					}
					++animationFrame;
				}
				renderer.drawPointer(g, cursorPosition * 17 + leftMargin, 255);
				renderer.drawNextButton(g);
				break;
			}
			}
			// The next state takes effect after the frame is drawn; handlers that also set
			// currentState have already switched within this paint.
			currentState = nextState;
			// The first secret overlay stays up for 21 paints; the second plays a sound on its
			// first paint and stays up for 11.
			if (showPassword1Message) {
				++messageTimer;
				renderer.drawCheatScreen(g, messageTimer);
				if (messageTimer > 20) {
					showPassword1Message = false;
				}
			} else if (showPassword2Message) {
				if (++messageTimer == 1) {
					GameCanvas.playSound(3);
				}
				renderer.drawSelectScreen(g, messageTimer);
				if (messageTimer > 10) {
					showPassword2Message = false;
				}
			}
		} catch (Exception e) {
			System.out.println("painting error");
		}
	}

	// Continues play: after a snapshot was loaded, restores its state or deals anew;
	// otherwise resumes with the current seat.
	static void resumeOrRestart() {
		// With no snapshot waiting, play continues: the local player draws and goes to discard,
		// while a computer seat goes to state 5, which draws on the next paint.
		if (needsNewGame) {
			if (currentPlayer == 0) {
				leadCard = deck.drawFirst();
				nextState = currentState = 6;
			} else {
				nextState = currentState = 5;
			}
			return;
		}
		// Clearing the flag first makes a snapshot restore only once.
		needsNewGame = true;
		// Only mid-turn states are restored directly; any other saved state starts a new deal.
		switch (savedStateCode) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 16:
		case 17:
		case STATE_SLIDING: {
			nextState = savedStateCode;
			currentState = savedStateCode;
			return;
		}
		}
		shuffleAndDeal();
		System.out.println("abc ");
		if (currentPlayer == 0) {
			leadCard = deck.drawFirst();
			nextState = currentState = 6;
		} else {
			nextState = currentState = 5;
		}
	}

	// Key codes: -5/53 select, -7 opens the menu, 52/54 move left/right, 56 changes the shown seat.
	// While a secret screen is unlocked, digits also feed the code prompt.
	public final void keyPressed(int keyCode) {
		// MIDP game actions used below: 2 is LEFT, 5 RIGHT and 6 DOWN.
		int actionCode = this.getGameAction(keyCode);
		// Keys do not dismiss a secret overlay; it closes on its own timer.
		if (showPassword1Message || showPassword2Message) {
			repaint();
			return;
		}
		switch (currentState) {
		// A key skips the rest of the intro and opens the menu at once.
		case STATE_FRONT_PAGE: {
			if (!introShown) {
				introShown = true;
				if (resumeAvailable == 1) {
					wasPaused = true;
					savedState = savedStateCode;
				} else {
					wasPaused = false;
					savedState = currentState;
				}
				((MJ)midlet).showMenu();
			}
			break;
		}
		// A key on the win screen goes straight to settlement without waiting for the frame count.
		case STATE_WIN_PLAYER: {
			nextState = currentState = STATE_WIN_OPPONENT;
			break;
		}
		case STATE_PLAYER_DISCARD: {
			if (keyCode == -5 || keyCode == 53) {
				if (cursorPosition == 13) { // discard the drawn tile
					pushPlayedCard(leadCard);
					leadCard = null;
					currentPlayer = 0;
					nextState = 16;
					currentState = 16;
				} else {
					// Columns map to hand indices by subtracting the first occupied column: with
					// 10 tiles, column 5 is index 5 - 3 = 2. The drawn tile then joins the hand,
					// which is sorted again.
					pushPlayedCard(players[0].getTile(cursorPosition - (13 - players[0].getTileCount())));
					players[0].addTile(leadCard);
					players[0].sortTiles();
					leadCard = null;
					currentPlayer = 0;
					nextState = 16;
					currentState = 16;
				}
			} else if (keyCode == -7) {
				// savedStateCode keeps the interrupted state for the snapshot and for
				// resumeOrRestart.
				savedStateCode = currentState;
				lastState = currentState;
				nextState = 18;
				currentState = 18;
			} else if (keyCode == 56 || actionCode == 6) {
				// The view steps back one seat and skips seat 0: from 1 it goes to 3, from 3 to 2,
				// from 2 to 1.
				previousPlayer = nextPlayer;
				if ((previousPlayer + 4 - 1) % 4 == 0) {
					nextPlayer = (previousPlayer + 4 - 2) % 4;
				} else {
					nextPlayer = (previousPlayer + 4 - 1) % 4;
				}
				GameRenderer.sliding = true;
				GameRenderer.slideStep = 0;
			} else if (keyCode == 52 || actionCode == 2) {
				// Moving left past the first occupied column wraps to column 13, and moving right
				// past 13 wraps back.
				--cursorPosition;
				if (cursorPosition < 13 - players[0].getTileCount()) {
					cursorPosition = 13;
				}
			} else if (keyCode == 54 || actionCode == 5) {
				++cursorPosition;
				if (cursorPosition > 13) {
					cursorPosition = 13 - players[0].getTileCount();
				}
			}
			// Key 56 is also the digit 8, so it both turns the view and enters a code digit; keys
			// 52, 53 and 54 are not code digits.
			if (passwordStage1 == 1 || passwordStage2 == 1) {
				handleDigitKey(keyCode);
			}
			break;
		}
		case STATE_TAKE_DISCARD: {
			if (keyCode == -7) {
				savedStateCode = currentState;
				lastState = currentState;
				nextState = 18;
				currentState = 18;
			} else if (keyCode == 56 || actionCode == 6) {
				previousPlayer = nextPlayer;
				if ((previousPlayer + 4 - 1) % 4 == 0) {
					nextPlayer = (previousPlayer + 4 - 2) % 4;
				} else {
					nextPlayer = (previousPlayer + 4 - 1) % 4;
				}
				GameRenderer.sliding = true;
				GameRenderer.slideStep = 0;
			} else if (keyCode == -5 || keyCode == 53) {
				// A single run option is claimed at once; several open the run picker with its
				// first column selected.
				if (selectedAction == 0) {
					matchingCount = 0;
					if ((playerActions[0] & 1) == 1) {
						++matchingCount;
					}
					if ((playerActions[0] & 2) == 2) {
						++matchingCount;
					}
					if ((playerActions[0] & 4) == 4) {
						++matchingCount;
					}
					if (matchingCount == 1) {
						if ((playerActions[0] & 1) == 1) {
							// The tile is copied before the pop so the animation can still draw
							// it.
							meldTile.copyFrom(playedCards[playedCount - 1]);
							players[0].formMeld(1, popPlayedCard());
							playerFlags[0] = 0;
							currentPlayer = 0;
							nextState = 10;
							showHint = true;
							animationFrame = 0;
							currentState = 10;
							// The claim leaves the player a tile to discard from the hand, so the
							// cursor moves onto the first hand column.
							cursorPosition = 13 - players[0].getTileCount() + 1;
						} else if ((playerActions[0] & 2) == 2) {
							meldTile.copyFrom(playedCards[playedCount - 1]);
							players[0].formMeld(2, popPlayedCard());
							playerFlags[0] = 0;
							currentPlayer = 0;
							nextState = 10;
							showHint = true;
							animationFrame = 0;
							currentState = 10;
							cursorPosition = 13 - players[0].getTileCount() + 1;
						} else if ((playerActions[0] & 4) == 4) {
							meldTile.copyFrom(playedCards[playedCount - 1]);
							players[0].formMeld(4, popPlayedCard());
							playerFlags[0] = 0;
							currentPlayer = 0;
							nextState = 10;
							showHint = true;
							animationFrame = 0;
							currentState = 10;
							cursorPosition = 13 - players[0].getTileCount() + 1;
						}
					} else if (matchingCount > 1) {
						nextState = 8;
						currentState = 8;
						selectedColumn = 0;
					}
				} else if (selectedAction == 1) {
					// If the chosen action's flag is not set, the key does nothing.
					if (hasTriplet(playerActions[0])) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(8, popPlayedCard());
						playerFlags[0] = 1;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
				} else if (selectedAction == 2) {
					// A quad needs a replacement draw; an empty wall ends the hand instead, and
					// the return skips the repaint at the end.
					if (hasQuad(playerActions[0])) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(16, popPlayedCard());
						if (deck.isEmpty()) {
							nextState = 11;
							return;
						}
						players[0].addTile(deck.drawLast());
						players[0].sortTiles();
						playerFlags[0] = 2;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					} else if (canSelfKong()) {
						meldTile.copyFrom(leadCard);
						players[0].formMeld(16, leadCard);
						leadCard = null;
						if (deck.isEmpty()) {
							nextState = 11;
							return;
						}
						players[0].addTile(deck.drawLast());
						players[0].sortTiles();
						playerFlags[0] = 2;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
				} else if (selectedAction == 3) {
					// discarder is the current seat, so a win on the local player's own draw
					// counts as a self-draw.
					if (canWin(playerActions[0])) {
						winnerIndex = 0;
						discarder = currentPlayer;
						winningYaku = players[winnerIndex].getYakuList();
						animCounter = 0;
						nextState = currentState = 12;
						return;
					}
				} else if (selectedAction == 4) {
					// Because && binds tighter, this reads: flags 32 or 96, or flags 64 on the
					// player's own turn. In those cases the player still holds the drawn tile and
					// goes back to discarding; otherwise the offered claim is declined and the
					// next seat plays.
					if (playerActions[0] == 32 || playerActions[0] == 96 || playerActions[0] == 64 && currentPlayer == 0) {
						playerActions[0] = 0;
						currentPlayer = 0;
						nextState = 6;
					} else {
						playerActions[0] = 0;
						currentPlayer = (currentPlayer + 1) % 4;
						startTurn();
					}
				}
			} else if (keyCode == 52 || actionCode == 2) {
				// Menu movement wraps within the five actions and restarts the info-panel delay.
				idleCounter = 0;
				--selectedAction;
				if (selectedAction < 0) {
					selectedAction = 4;
				}
			} else if (keyCode == 54 || actionCode == 5) {
				idleCounter = 0;
				++selectedAction;
				if (selectedAction > 4) {
					selectedAction = 0;
				}
			}
			if (passwordStage1 == 1 || passwordStage2 == 1) {
				handleDigitKey(keyCode);
			}
			break;
		}
		case STATE_CHI_PICK: {
			if (keyCode == -7) {
				savedStateCode = currentState;
				lastState = currentState;
				nextState = 18;
				currentState = 18;
			} else if (keyCode == 56 || actionCode == 6) {
				previousPlayer = nextPlayer;
				if ((previousPlayer + 4 - 1) % 4 == 0) {
					nextPlayer = (previousPlayer + 4 - 2) % 4;
				} else {
					nextPlayer = (previousPlayer + 4 - 1) % 4;
				}
				GameRenderer.sliding = true;
				GameRenderer.slideStep = 0;
			} else if (keyCode == -5 || keyCode == 53) {
				System.out.println(new StringBuffer().append("action result ").append(playerActions[0]).toString());
				// Column 0 takes the left run when flagged, otherwise the right run; after a left
				// claim playerActions[0] is 1, so the right-run test fails.
				if (selectedColumn == 0) {
					if ((playerActions[0] & 1) == 1) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(1, popPlayedCard());
						// Narrowing the flags to the chosen bit leaves one meld for the animation
						// to show.
						playerActions[0] = 1;
						playerFlags[0] = 0;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
					if ((playerActions[0] & 4) == 4) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(4, popPlayedCard());
						playerActions[0] = 4;
						playerFlags[0] = 0;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
				} else if (selectedColumn == 1) {
					if ((playerActions[0] & 2) == 2) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(2, popPlayedCard());
						playerActions[0] = 2;
						playerFlags[0] = 0;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
				} else if (selectedColumn == 2) {
					if ((playerActions[0] & 4) == 4) {
						meldTile.copyFrom(playedCards[playedCount - 1]);
						players[0].formMeld(4, popPlayedCard());
						playerActions[0] = 4;
						playerFlags[0] = 0;
						currentPlayer = 0;
						nextState = 10;
						showHint = true;
						animationFrame = 0;
						currentState = 10;
						cursorPosition = 13 - players[0].getTileCount() + 1;
					}
				}
			} else if (keyCode == 52 || actionCode == 2) {
				// The picker wraps within the number of options counted when it opened.
				--selectedColumn;
				if (selectedColumn < 0) {
					selectedColumn = matchingCount - 1;
				}
			} else if (keyCode == 54 || actionCode == 5) {
				++selectedColumn;
				if (selectedColumn > matchingCount - 1) {
					selectedColumn = 0;
				}
			}
			if (passwordStage1 == 1 || passwordStage2 == 1) {
				handleDigitKey(keyCode);
			}
			break;
		}
		case STATE_ANIMATING: {
			if (keyCode == -5 || keyCode == 53) {
				// After a claim the hand ends at column 13 with no drawn tile, so column c maps to
				// index c - 14 + count: with 11 tiles, columns 3 to 13 map to indices 0 to 10.
				int cardHolder = cursorPosition - (13 - players[0].getTileCount()) - 1;
				pushPlayedCard(players[0].getTile(cardHolder));
				leadCard = null;
				playerActions[0] = 0;
				currentPlayer = 0;
				nextState = 16;
				currentState = 16;
			} else if (keyCode == -7) {
				savedStateCode = currentState;
				lastState = currentState;
				nextState = 18;
				currentState = 18;
			} else if (keyCode == 56 || actionCode == 6) {
				previousPlayer = nextPlayer;
				if ((previousPlayer + 4 - 1) % 4 == 0) {
					nextPlayer = (previousPlayer + 4 - 2) % 4;
				} else {
					nextPlayer = (previousPlayer + 4 - 1) % 4;
				}
				GameRenderer.sliding = true;
				GameRenderer.slideStep = 0;
			} else if (keyCode == 52 || actionCode == 2) {
				--cursorPosition;
				// Wraps within columns 14 - count to 13, one column narrower than the discard
				// state because there is no drawn tile.
				if (cursorPosition < 14 - players[0].getTileCount()) {
					cursorPosition = 13;
				}
			} else if (keyCode == 54 || actionCode == 5) {
				++cursorPosition;
				if (cursorPosition > 13) {
					cursorPosition = 14 - players[0].getTileCount();
				}
			}
			if (passwordStage1 == 1 || passwordStage2 == 1) {
				handleDigitKey(keyCode);
			}
		}
		}
		// Every handled key repaints; the returns above that skip this wait for the next repaint.
		this.repaint();
	}

	// Returns a pseudo-random number in [0, bound).
	static int randomInt(int bound) {
		// The remainder keeps its magnitude below bound, so the result lies in [0, bound) for a
		// positive bound; a bound of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % bound);
	}

	// Nothing to do when the canvas becomes visible again.
	public final void showNotify() {}

	// On focus loss during play, remembers the current state and hands control to the MIDlet.
	public final void hideNotify() {
		// Only in-play states are saved on hide; hiding on the front page, the menu or a result
		// screen changes nothing.
		switch (currentState) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 12:
		case STATE_CLAIM_CHECK:
		case STATE_MELD_ANIM:
		case STATE_SLIDING: {
			wasPaused = true;
			savedState = currentState;
			hideCount = 1;
			((MJ)midlet).showMenu();
			return;
		}
		}
	}

	/**
	 * Reads the rank table, the secret-screen state and the resume flags from the RMS.
	 */
	private static void loadRankRecord() {
		try {
			// The store is created if missing; it holds a single record.
			RecordStore records = RecordStore.openRecordStore("rankRms03c", true);
			RecordEnumeration rankNo = records.enumerateRecords(null, null, true);
			if (records.getNumRecords() > 0) {
				String getData = "";
				if (rankNo.hasNextElement()) {
					rankNo.nextRecord();
					// Record id 1 is read directly; saveRankRecord recreates the store before
					// adding, so its one record gets id 1.
					byte[] b = records.getRecord(1);
					ByteArrayInputStream buffer = new ByteArrayInputStream(b);
					DataInputStream data = new DataInputStream(buffer);
					getData += data.readUTF();
				}
				System.out.println(new StringBuffer().append("get:").append(getData).toString());
				// Field layout: 0 to 14 are the five dates as year, month and day; 15 to 19 the
				// scores; 20 the resume flag; 21 to 26 the secret-screen state; 27 and 28 the
				// codes; 29 the ended-round flag.
				String[] getDataArray = splitColons(getData);
				int[] iData = new int[getDataArray.length];
				// Parsing starts at field 15 because date fields may hold dashes, which are not
				// numbers.
				for (int i = 15; i < getDataArray.length; ++i) {
					iData[i] = Integer.parseInt(getDataArray[i]);
				}
				rankNames[0] = getDataArray[0] + ":" + getDataArray[1] + ":" + getDataArray[2];
				rankNames[1] = getDataArray[3] + ":" + getDataArray[4] + ":" + getDataArray[5];
				rankNames[2] = getDataArray[6] + ":" + getDataArray[7] + ":" + getDataArray[8];
				rankNames[3] = getDataArray[9] + ":" + getDataArray[10] + ":" + getDataArray[11];
				rankNames[4] = getDataArray[12] + ":" + getDataArray[13] + ":" + getDataArray[14];
				rankScores[0] = iData[15];
				rankScores[1] = iData[16];
				rankScores[2] = iData[17];
				rankScores[3] = iData[18];
				rankScores[4] = iData[19];
				resumeAvailable = iData[20];
				System.out.println("here ma");
				passwordStage1 = iData[21];
				passwordStage2 = iData[22];
				counter1 = iData[23];
				counter2 = iData[24];
				messageTimer = iData[25];
				lastTurnType = iData[26];
				// Codes are stored as numbers, so the leading zeros are put back: 17 becomes "017"
				// and 7 becomes "007".
				if (iData[27] < 10) {
					password1 = new StringBuffer().append("00").append(iData[27]).toString();
				} else if (iData[27] < 100) {
					password1 = new StringBuffer().append("0").append(iData[27]).toString();
				} else {
					password1 = new StringBuffer().append("").append(iData[27]).toString();
				}
				if (iData[28] < 10) {
					password2 = new StringBuffer().append("00").append(iData[28]).toString();
				} else if (iData[28] < 100) {
					password2 = new StringBuffer().append("0").append(iData[28]).toString();
				} else {
					password2 = new StringBuffer().append("").append(iData[28]).toString();
				}
				// Any nonzero value in the last field marks the saved round as already ended.
				if (iData[29] == 0) {
					hasSavedGame = false;
				} else {
					hasSavedGame = true;
				}
				System.out.println("end lar");
			}
			// On an exception, fields assigned before the failure keep their new values and the
			// store is left open.
			records.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(e);
			return;
		}
	}



	// Persist the rank table to RMS, replacing any previous record set.
	static void saveRankRecord() {
		try {
			try {
				// Deleting the store first means the new record is the only one and gets id 1.
				RecordStore.deleteRecordStore("rankRms03c");
			} catch (Exception exception) {
				System.out.println(exception);
			}
			RecordStore records = RecordStore.openRecordStore("rankRms03c", true);
			// Nothing is written unless more than 1200 bytes are free, and the old record is
			// already gone by then.
			if (records.getSizeAvailable() > 1200) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(bo);
				String setData = "";
				// Each date contains two colons of its own, so it takes three fields when read
				// back.
				setData += rankNames[0];
				setData = setData + ":" + rankNames[1];
				setData = setData + ":" + rankNames[2];
				setData = setData + ":" + rankNames[3];
				setData = setData + ":" + rankNames[4];
				setData = setData + ":" + rankScores[0];
				setData = setData + ":" + rankScores[1];
				setData = setData + ":" + rankScores[2];
				setData = setData + ":" + rankScores[3];
				setData = setData + ":" + rankScores[4];
				setData = setData + ":" + resumeAvailable;
				setData = setData + ":" + passwordStage1;
				setData = setData + ":" + passwordStage2;
				setData = setData + ":" + counter1;
				setData = setData + ":" + counter2;
				setData = setData + ":" + messageTimer;
				setData = setData + ":" + lastTurnType;
				setData = setData + ":" + password1;
				setData = setData + ":" + password2;
				// Written as 1 only when the MJ screen is 0 and GameCanvas2 shows a round or
				// result screen (11, 13, 14 or 20); loading it sets hasSavedGame, which makes the
				// resume deal a new hand.
				int mj = (MJ.currentScreen != 0) ? 0 : ((GameCanvas2.currentScreen == 11 || GameCanvas2.currentScreen == 13 || GameCanvas2.currentScreen == 14 || GameCanvas2.currentScreen == 20) ? 1 : 0);
				setData += ":" + mj;
				System.out.println(new StringBuffer().append("save:").append(setData).toString());
				data.writeUTF(setData);
				data.flush();
				byte[] b = bo.toByteArray();
				records.addRecord(b, 0, b.length);
				bo.close();
			}
			records.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(e);
			return;
		}
	}

	// Insert the local player's score into the top-5 rank arrays, dated "YYYY:MM:DD".
	private static void recordRank() {
		// The score goes into the first slot it strictly beats, so an equal score never displaces
		// an entry: with {1200, 1000, ...}, 1100 lands in slot 1.
		for (int i = 0; i < 5; ++i) {
			if (playerScores[0] <= rankScores[i]) continue;
			int score = playerScores[0];
			StringBuffer s = new StringBuffer();
			Calendar c = Calendar.getInstance();
			String yearText = "";
			// A missing calendar leaves dashes in that part of the date.
			if (c == null) {
				yearText = "----";
			} else {
				int year = 0;
				year = c.get(Calendar.YEAR);
				yearText = Integer.toString(year);
			}
			s.append(yearText).append(":");
			Calendar c2 = Calendar.getInstance();
			String monthText = "";
			if (c2 == null) {
				monthText = "--";
			} else {
				int month = 0;
				// Calendar months count from 0, hence the +1; months and days are padded to two
				// digits.
				month = c2.get(Calendar.MONTH) + 1;
				if (month < 10) {
					monthText = "0";
					monthText += Integer.toString(month);
				} else {
					monthText = Integer.toString(month);
				}
			}
			s.append(monthText).append(":");
			Calendar c3 = Calendar.getInstance();
			String dayText = "";
			if (c3 == null) {
				dayText = "--";
			} else {
				int day = 0;
				day = c3.get(Calendar.DAY_OF_MONTH);
				if (day < 10) {
					dayText = "0";
					dayText += Integer.toString(day);
				} else {
					dayText = Integer.toString(day);
				}
			}
			s.append(dayText);
			insertRank(score, s.toString(), i);
			// Setting i past 5 ends the loop after a single insertion.
			i = 1000;
		}
	}

	// Replaces the first occurrence of oldData in data with newData.
	private static String replaceFirst(String data, String oldData, String newData) {
		// Without a match, the input is returned unchanged.
		int index = data.indexOf(oldData);
		if (index >= 0) {
			return new StringBuffer()
				.append(data.substring(0, index))
				.append(newData)
				.append(data.substring(index + oldData.length()))
				.toString();
		}
		return data;
	}

	// Fills the year, month and day into date pattern 9.
	public static String fillDatePattern(String year, String month, String day) {
		// Each token is replaced once, at its first occurrence in text 9, year first.
		String pattern = Texts.get(9);
		pattern = replaceFirst(pattern, "YYYY", year);
		pattern = replaceFirst(pattern, "MM", month);
		pattern = replaceFirst(pattern, "DD", day);
		return pattern;
	}

	// Shift entries below pos down by one and write the new entry at pos.
	private static void insertRank(int score, String time, int pos) {
		// Copying from the bottom upward shifts entries without overwriting; the old last entry is
		// dropped. With pos 1, slot 4 takes 3, 3 takes 2 and 2 takes 1.
		for (int j = 4; j > pos; --j) {
			rankNames[j] = rankNames[j - 1];
			rankScores[j] = rankScores[j - 1];
		}
		rankNames[pos] = time;
		rankScores[pos] = score;
	}

	// True when the local player's score beats any existing rank.
	private static boolean hasBetterRank() {
		// True if the score is strictly higher than at least one stored score.
		for (int i = 0; i < 5; ++i) {
			if (playerScores[0] <= rankScores[i]) continue;
			return true;
		}
		return false;
	}


	// Save current in-game state to RMS so a future session can resume.
	static void saveGameState() {
		try {
			try {
				// The store is deleted first so the new snapshot lands as record 1, which
				// loadGameState reads.
				RecordStore.deleteRecordStore("4otherRms03c");
			} catch (Exception exception) {
				System.out.println(exception);
			}
			RecordStore records = RecordStore.openRecordStore("4otherRms03c", true);
			if (records.getSizeAvailable() > 1200) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(bo);
				StringBuffer d = new StringBuffer();
				// A missing tile is written as -1, which loadGameState turns back into null.
				if (leadCard == null) {
					d.append("-1");
				} else {
					d.append(leadCard.key());
				}
				if (lastPlayedCard == null) {
					d.append(":-1");
				} else {
					d.append(":").append(lastPlayedCard.key());
				}
				d.append(":").append(turnCounter);
				d.append(":").append(turnStep);
				d.append(":").append(currentPlayer);
				d.append(":").append(matchingCount);
				d.append(":").append(savedStateCode);
				d.append(":").append(animCounter);
				d.append(":").append(pendingCardFlag);
				// Each seat writes a variable-length block: score, flags, animation kind, meld
				// mode, seat value, tile count, the tile keys, meld count, and a key and state per
				// meld.
				int i = 0;
				while (i < 4) {
					d.append(":").append(playerScores[i]);
					d.append(":").append(playerActions[i]);
					d.append(":").append(playerFlags[i]);
					d.append(":").append(players[i].meldMode);
					d.append(":").append(players[i].portrait);
					d.append(":").append(players[i].hand.tileCount);
					for (int j = 0; j < players[i].hand.tileCount; ++j) {
						d.append(":").append(players[i].hand.tiles[j].key());
					}
					d.append(":").append(players[i].hand.meldCount);
					for (int j = 0; j < players[i].hand.meldCount; ++j) {
						d.append(":").append(players[i].hand.melds[j].key());
						d.append(":").append(players[i].hand.melds[j].state);
					}
					++i;
				}
				d.append(":").append(playedCount);
				for (int i2 = 0; i2 < playedCount; ++i2) {
					d.append(":").append(playedCards[i2].key());
				}
				d.append(":").append(deck.head);
				d.append(":").append(deck.tail);
				// Only the live wall range is written; the field count therefore depends on head
				// and tail.
				for (int i2 = deck.head; i2 < deck.tail; ++i2) {
					d.append(":").append(deck.tileArray[i2].key());
				}
				// These last five fields are read back from the end of the field array, not by
				// position.
				d.append(":").append(GameRenderer.scrollOffset);
				d.append(":").append(GameRenderer.slideStep);
				if (GameRenderer.sliding) {
					d.append(":1");
				} else {
					d.append(":0");
				}
				System.out.println(new StringBuffer().append("preshowplayer ").append(previousPlayer).toString());
				d.append(":").append(previousPlayer);
				d.append(":").append(nextPlayer);
				data.writeUTF(d.toString());
				data.flush();
				byte[] b = bo.toByteArray();
				records.addRecord(b, 0, b.length);
				bo.close();
				System.out.println(new StringBuffer().append("save ").append(d).toString());
			}
			records.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(e);
			return;
		}
	}

	// Split a String at every ':' character; +1 keeps the trailing empty segment after the final colon.
	static String[] splitColons(String data) {
		// Counting colons first sizes the array: "a::b:" has four colons and yields "a", "", "b",
		// "".
		int colon = 0;
		for (int i = 0; i < data.length(); ++i) {
			if (data.charAt(i) != ':') continue;
			++colon;
		}
		String[] s = new String[colon + 1];
		for (int i = 0; i < colon + 1; ++i) {
			s[i] = "";
		}
		int j = 0;
		for (int i = 0; i < data.length(); ++i) {
			if (data.charAt(i) == ':') {
				++j;
				continue;
			}
			// Characters are appended one at a time to the current field.
			s[j] = new StringBuffer().append(s[j]).append(data.charAt(i)).append("").toString();
		}
		return s;
	}

	// Counterpart to saveGameState().
	private static void loadGameState() {
		// Without a resumable game, the current state is left as it is.
		if (resumeAvailable != 1) return;
		try {
			RecordStore records = RecordStore.openRecordStore("4otherRms03c", true);
			RecordEnumeration rankNo = records.enumerateRecords(null, null, true);
			if (records.getNumRecords() > 0) {
				String getData = "";
				if (rankNo.hasNextElement()) {
					rankNo.nextRecord();
					byte[] b = records.getRecord(1);
					ByteArrayInputStream buffer = new ByteArrayInputStream(b);
					DataInputStream data = new DataInputStream(buffer);
					getData += data.readUTF();
				}
				System.out.println(new StringBuffer().append("out ").append(getData).toString());
				String[] getDataArray = GameCanvas.splitColons(getData);
				int[] d = new int[getDataArray.length];
				// Every field must be numeric, so a malformed snapshot throws here before any
				// state is changed.
				for (int i = 0; i < getDataArray.length; ++i) {
					d[i] = Integer.parseInt(getDataArray[i]);
				}
				if (d[0] != -1) {
					// Tiles are rebuilt from their key as suit key / 9 and rank key % 9.
					leadCard = new Tile(d[0] / 9, d[0] % 9);
				} else {
					leadCard = null;
				}
				if (d[1] != -1) {
					lastPlayedCard = new Tile(d[1] / 9, d[1] % 9);
				} else {
					lastPlayedCard = null;
				}
				turnCounter = d[2];
				turnStep = d[3];
				currentPlayer = d[4];
				matchingCount = d[5];
				savedStateCode = d[6];
				animCounter = d[7];
				pendingCardFlag = d[8];
				// j walks the variable-length sections, so the read order must mirror
				// saveGameState exactly.
				int j = 9;
				int i = 0;
				while (i < 4) {
					playerScores[i] = d[j++];
					playerActions[i] = d[j++];
					playerFlags[i] = d[j++];
					players[i].meldMode = d[j++];
					players[i].portrait = d[j++];
					players[i].hand.tileCount = d[j++];
					for (int k = 0; k < players[i].hand.tileCount; ++k) {
						// Hand tiles reuse the existing Tile objects, while melds and discards get
						// new ones.
						players[i].hand.tiles[k].setPosition(d[j] / 9, d[j] % 9);
						++j;
					}
					players[i].hand.meldCount = d[j++];
					for (int k = 0; k < players[i].hand.meldCount; ++k) {
						players[i].hand.melds[k] = new Tile(d[j] / 9, d[j] % 9);
						++j;
						players[i].hand.melds[k].state = d[j];
						++j;
					}
					++i;
				}
				playedCount = d[j++];
				for (int i2 = 0; i2 < playedCount; ++i2) {
					playedCards[i2] = new Tile(d[j] / 9, d[j] % 9);
					++j;
				}
				deck.head = d[j++];
				deck.tail = d[j++];
				for (int i2 = deck.head; i2 < deck.tail; ++i2) {
					// Wall keys are read relative to j, which is not advanced afterwards; the
					// trailing fields are found from the array's end instead.
					deck.tileArray[i2].setPosition(d[j + i2 - deck.head] / 9, d[j + i2 - deck.head] % 9);
				}
				// Saved win flags are recomputed from the tile they apply to: the player's own
				// drawn tile in mode 2, or else the top discard with the saved meld mode.
				if (canWin(playerActions[0])) {
					if (players[0].meldMode == 2 && leadCard != null) {
						playerActions[0] = players[0].getFlags(leadCard, 2);
					} else {
						playerActions[0] = players[0].getFlags(playedCards[playedCount - 1], players[0].meldMode);
					}
				}
				// Example: a snapshot of 100 fields keeps the scroll offset at index 95 and the
				// shown seat at index 99.
				GameRenderer.scrollOffset = d[getDataArray.length - 5];
				GameRenderer.slideStep = d[getDataArray.length - 4];
				if (d[getDataArray.length - 3] == 1) {
					GameRenderer.sliding = true;
				} else {
					GameRenderer.sliding = false;
				}
				previousPlayer = d[getDataArray.length - 2];
				System.out.println(new StringBuffer().append("showPlayer ").append(previousPlayer).toString());
				nextPlayer = d[getDataArray.length - 1];
				System.out.println(new StringBuffer().append("showPlayer ").append(nextPlayer).toString());
			}
			records.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(e);
			return;
		}
	}

	// Handle digit key codes 48-51 and 55-57 for the secret-screen activation codes.
	// Maintains a 3-digit window (enteredDigits) and matches against the stored codes.
	// Success while the matching passwordStageN flag is set shows the corresponding screen once.
	static void handleDigitKey(int keyCode) {
		// Key codes 48 to 51 and 55 to 57 are the characters 0 to 3 and 7 to 9, the only digits
		// generateCode produces.
		if (keyCode >= 48 && keyCode <= 51 || keyCode >= 55 && keyCode <= 57) {
			// A fourth digit starts a new entry instead of sliding the window.
			if (enteredDigits.length() == 3) {
				enteredDigits = "";
			}
			enteredDigits = "" + enteredDigits + (keyCode - 48);
			// The first digit starts the timeout counted in paint.
			if (enteredDigits.length() == 1) {
				digitsJustStarted = true;
			}
		}
		if (enteredDigits.length() != 3) return;


		// The first code is checked first; if both codes match and both stages are armed, only the
		// first screen opens this time.
		if (matchesCode(password1, enteredDigits) && passwordStage1 == 1) {
			passwordStage1 = 0;
			showPassword1Message = true;
			messageTimer = 0;
		} else {
			if (!matchesCode(password2, enteredDigits) || passwordStage2 != 1) return;
			passwordStage2 = 0;
			showPassword2Message = true;
			messageTimer = 0;
		}
	}

	// Generate a random 3-digit code from the digits 0-3 and 7-9.
	private static String generateCode() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 3; ++i) {
			// randomInt(7) returns 0 to 6, and values 4 to 6 are shifted to 7 to 9: draws 2, 5 and
			// 0 give "280".
			int digit = GameCanvas.randomInt(7);
			switch (digit) {
			case 0:
			case 1:
			case 2:
			case 3: {
				buffer.append(digit);
				break;
			}
			default: {
				buffer.append(digit + 3);
			}
			}
		}
		return buffer.toString();
	}

	// True when the entered 3-digit code equals the stored code.
	private static boolean matchesCode(String password, String entered) {
		// A code is accepted only on an exact string match, including leading zeros.
		if (entered.equals(password)) {
			return true;
		}
		return false;
	}
}
