import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game screen and its own game loop thread, plus the settings, progress and title tune the
 * menus share. The player lays pipe pieces on the grid with the cursor. After a while the water
 * leaves the source and runs through the joined pipes, one flow step every delay() ms and
 * FILL_STEPS steps a piece. Each filled piece scores; needed() filled pieces clear the level, and
 * water that finds no open pipe spills and costs a life.
 */
final class GameState extends GameCanvas implements Runnable, Tickable {

	// Settings, kept by MainCanvas in the "settings" store
	static boolean soundOn;
	static boolean speedEnabled;

	// Progress, kept by saveGame/loadData; lives is the number left
	static int level;
	static int score;
	static int lives;
	static boolean levelCleared;

	// Start flags set by the menu
	static boolean freshStart;
	static boolean ready;
	static int mode;
	static int currentMode;
	static final int defaultMode = 0;
	static int slot = 0;
	// 1 = resume the saved game (keep its lives); read and cleared by the game
	static int startOption;

	static boolean highScoreShown;
	static boolean highScoreSaved;

	// Key codes from the event thread, handled by the game loop
	static Vector pendingInput;

	static Displayable gameScreen;

	static final int LIVES = 3;
	static final int POINTS = 10;
	/**
	 * At a 600 ms delay a piece fills in 4 x 600 = 2400 ms, and the water waits 12 x 600 = 7200 ms
	 * before it starts.
	 */
	static final int FILL_STEPS = 4;
	static final int WAIT_STEPS = 12;

	// Board of COLS x ROWS tiles below the TOP pixel rows of the status area
	static final int COLS = 10;
	/**
	 * The board is 10 x 24 = 240 px wide and runs from y 48 down to 48 + 11 x 24 = 312.
	 */
	static final int ROWS = 11;
	static final int TILE = 24;
	static final int TOP = 48;

	// Directions N, E, S, W; a piece's openings are a mask of 1 << direction
	static final int[] DX = { 0, 1, 0, -1 };
	static final int[] DY = { -1, 0, 1, 0 };
	// Piece types 0-6: horizontal, vertical, the four bends, cross; 7 is the source
	static final int[] OPEN = { 10, 5, 3, 6, 12, 9, 15, 0 };
	static final int CROSS = 6;
	static final int SOURCE = 7;

	// flowStep results
	static final int FLOWING = 0;
	static final int CLEARED = 1;
	static final int SPILL = 2;

	static final int TITLE = 4;

	static PipeSegment[][] board;
	static int srcX, srcY, srcDir;
	// The piece the water is in, the side it came in by (-1 in the source) and the side it leaves by
	static int flowX, flowY, flowIn, flowOut;
	static int progress;
	static int waitSteps;
	static int filledCount;
	static int next;
	static int cursorX, cursorY;
	static Random random = new Random();

	static Player tune;

	private boolean paused;
	private int messageKey;
	private int messageTime;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public GameState(PipeworksMidlet midlet) {
		// Key events are not suppressed, so keyPressed still receives every key for the queue.
		super(false);
		setFullScreenMode(true);

		// A new game starts with all lives, a resumed one with those it had
		if (startOption != 1) {
			lives = LIVES;
		}
		// Consumed here, so a later game starts fresh unless the menu sets it again.
		startOption = 0;
		if (freshStart) {
			loadLevel();
			freshStart = false;
		}
		// A game in progress is saved on exit
		MainCanvas.hasSave = true;
		pendingInput = new Vector();
		gameScreen = this;
		MainCanvas.switchTo(this);
	}

	static void loadData() {
		try {
			RecordStore store = RecordStore.openRecordStore("Pipeworks Save", true);
			// Record ids start at 1, so slot 0 is record 1. With too few records nothing is read,
			// and level, score and lives keep their values.
			if (store.getNumRecords() > slot) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
				level = in.readInt();
				score = in.readInt();
				lives = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeInt(score);
			out.writeInt(lives);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("Pipeworks Save", true);
			// An existing record is overwritten in place. Otherwise addRecord appends, which lands
			// on slot + 1 only when the store holds exactly slot records.
			if (store.getNumRecords() > slot) {
				store.setRecord(slot + 1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A fresh board for the current level: the source, an empty grid and the water waiting. */
	static void loadLevel() {
		levelCleared = false;
		board = new PipeSegment[COLS][ROWS];
		// Away from the edges, so the source's outlet is on the board
		srcX = 1 + random.nextInt(COLS - 2);
		// srcX is 1 to 8 and srcY is 1 to 9.
		srcY = 1 + random.nextInt(ROWS - 2);
		srcDir = random.nextInt(4);
		board[srcX][srcY] = piece(SOURCE, srcX, srcY);
		// Filled, so place() never covers the source.
		board[srcX][srcY].filled = true;
		flowX = srcX;
		flowY = srcY;
		// flowIn is -1 only while the water is in the source. draw() handles the source first and
		// never shifts by it.
		flowIn = -1;
		flowOut = srcDir;
		progress = 0;
		waitSteps = WAIT_STEPS;
		filledCount = 0;
		// 0 to 6: a placed piece is never a source.
		next = random.nextInt(7);
		cursorX = COLS / 2;
		cursorY = ROWS / 2;
	}

	static PipeSegment piece(int type, int x, int y) {
		// The line points are not used: pieces are drawn from their openings
		return new PipeSegment((byte) type, (short) 0, (short) 0, (short) 0, (short) x, (short) y);
	}

	/** Lays the next piece under the cursor, unless the water is already in the piece there. */
	static boolean place() {
		PipeSegment old = board[cursorX][cursorY];
		// Empty pieces may be replaced freely; only filled ones stay.
		if (old != null && old.filled) {
			return false;
		}
		board[cursorX][cursorY] = piece(next, cursorX, cursorY);
		next = random.nextInt(7);
		return true;
	}

	/** Flow step time in ms: shorter each level, by the difficulty's share of the increment. */
	static int delay() {
		int speedUp = speedEnabled ? MainCanvas.difficulty : 0;
		// Multiply before dividing. Level 2 at difficulty 60 gives 600 - 2 x 100 x 60 / 100 = 480.
		// Level 9 at 100 gives -300, which is raised to the minimum.
		int delay = GameSettings.initialSpeed - level * GameSettings.speedIncrement * speedUp / 100;
		return delay < GameSettings.minimalSpeed ? GameSettings.minimalSpeed : delay;
	}

	/** Filled pieces that clear the level. */
	static int needed() {
		// Level 0 needs 6 pieces and level 3 needs 12.
		return 6 + 2 * level;
	}

	/** Moves the water one step: FLOWING, CLEARED when needed() pieces are full, or SPILL. */
	static int flowStep() {
		// While waiting, progress stays 0.
		if (waitSteps > 0) {
			waitSteps--;
			return FLOWING;
		}
		// progress runs 1, 2, 3 here; the FILL_STEPS-th call moves the water on.
		if (++progress < FILL_STEPS) {
			return FLOWING;
		}
		int x = flowX + DX[flowOut];
		int y = flowY + DY[flowOut];
		// The neighbour is entered by the side opposite flowOut: leaving east (1) enters by west
		// (3).
		int in = (flowOut + 2) & 3;
		// Off the board counts as no piece, so the water spills at the edge.
		PipeSegment p = x >= 0 && y >= 0 && x < COLS && y < ROWS ? board[x][y] : null;
		// Only a cross takes the water twice
		if (p == null || (OPEN[p.type] & (1 << in)) == 0 || (p.filled && p.type != CROSS)) {
			return SPILL;
		}
		p.filled = true;
		flowX = x;
		flowY = y;
		flowIn = in;
		// Pieces 0-5 have two openings, so removing the inlet leaves exactly one bit for outlet().
		// A cross goes straight through.
		flowOut = p.type == CROSS ? (in + 2) & 3 : outlet(OPEN[p.type] & ~(1 << in));
		progress = 0;
		filledCount++;
		score += POINTS;
		return filledCount >= needed() ? CLEARED : FLOWING;
	}

	/**
	 * Returns the index of the lowest set bit; the mask must not be zero.
	 */
	private static int outlet(int mask) {
		int d = 0;
		while ((mask & (1 << d)) == 0) {
			d++;
		}
		return d;
	}

	static void reset() {
		// Play state that is not progress: buffered keys and the tune
		pendingInput = null;
		stopTune();
	}

	/** State 4 is the title: its tune plays while sound is on. */
	static synchronized void enterState(int state, int param) {
		// The tune starts only for the title, only with sound on, and only once; a call while it
		// plays does nothing.
		if (state != TITLE || !soundOn || tune != null) {
			return;
		}
		try {
			tune = Manager.createPlayer(GameState.class.getResourceAsStream("/sounds/title.mid"), "audio/midi");
			// -1 loops until the player is closed.
			tune.setLoopCount(-1);
			tune.start();
		} catch (Throwable e) {
			// Left null on any failure, so a later entry can try again.
			tune = null;
		}
	}

	/** Leaves the title state: stops its tune. */
	static synchronized void stopTune() {
		// Synchronized with enterState, so checking and changing tune never interleave.
		if (tune != null) {
			try {
				tune.close();
			} catch (Throwable e) {
			}
			tune = null;
		}
	}

	static boolean isExtended() {
		return true;
	}

	/**
	 * The flow stops, and the next key only resumes.
	 */
	public final void pause() {
		paused = true;
	}

	public final void showNotify() {
		PipeworksMidlet.currentCanvas = this;
	}

	public final void hideNotify() {
		PipeworksMidlet.currentCanvas = null;
	}

	protected final void keyPressed(int keyCode) {
		// A local copy, as reset() can null the field from another thread between check and use.
		Vector input = pendingInput;
		if (input != null) {
			input.addElement(new Integer(keyCode));
		}
	}

	public void run() {
		Graphics g = getGraphics();
		long last = System.currentTimeMillis();
		int flowTime = 0;
		// Ends when the game is left or a newer GameState takes gameScreen, so an old loop never
		// runs beside a new one.
		while (ready && gameScreen == this) {
			Vector input = pendingInput;
			// ready is checked for each key, so keys after leave() or game over are not handled.
			while (ready && input != null && !input.isEmpty()) {
				int key = ((Integer) input.elementAt(0)).intValue();
				input.removeElementAt(0);
				handleKey(key);
			}
			long now = System.currentTimeMillis();
			int elapsed = (int) (now - last);
			last = now;
			if (ready && !paused) {
				// A message freezes the flow; its end decides what follows.
				if (messageTime > 0) {
					messageTime -= elapsed;
					if (messageTime <= 0) {
						endMessage();
					}
				} else {
					flowTime += elapsed;
					// flowTime restarts at 0, so at most one step runs per pass, about one per 40
					// ms sleep at the shortest.
					if (flowTime >= delay()) {
						flowTime = 0;
						int result = flowStep();
						if (result == CLEARED) {
							levelCleared = true;
							// The Text keys are 32 Level cleared, 35 Spill! and 20 Game over.
							show(32);
						} else if (result == SPILL) {
							// The life is taken now; the board is reset only when the message
							// ends.
							lives--;
							show(lives > 0 ? 35 : 20);
						}
					}
				}
			}
			draw(g);
			flushGraphics();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	private void show(int key) {
		messageKey = key;
		// Counts down only while not paused.
		messageTime = 1500;
	}

	private void endMessage() {
		// Score is kept, and a spill with lives left replays the same level on a fresh board.
		if (levelCleared) {
			level++;
			loadLevel();
		} else if (lives > 0) {
			loadLevel();
		} else {
			gameOver();
		}
	}

	private void gameOver() {
		// Stops the loop; with hasSave false, no game is saved on exit.
		ready = false;
		MainCanvas.hasSave = false;
		MainCanvas.removeContinue();
		if (PipeworksMidlet.highScoreCanvas.submitScore(score, MainCanvas.mainMenu)) {
			// Back at the menu by the table, not through the game: start the title here
			enterState(TITLE, 0);
		} else {
			MainCanvas.switchTo(MainCanvas.mainMenu);
		}
	}

	/** Back to the menu; a cleared level is left for the next, so the save is not a finished board. */
	private void leave() {
		ready = false;
		if (levelCleared) {
			level++;
			loadLevel();
		}
		MainCanvas.switchTo(MainCanvas.mainMenu);
	}

	private void handleKey(int key) {
		// Key -7 leaves from any state, even when paused or during a message.
		if (key == -7) {
			leave();
		} else if (paused) {
			// While paused, a key only resumes and is otherwise dropped.
			paused = false;
		} else if (messageTime > 0) {
			// Keys are dropped while a message shows.
			return;
		} else if (key == KEY_NUM0) {
			waitSteps = 0;
		} else {
			switch (getGameAction(key)) {
			case UP:
				cursorY = Math.max(0, cursorY - 1);
				break;
			case DOWN:
				cursorY = Math.min(ROWS - 1, cursorY + 1);
				break;
			case LEFT:
				cursorX = Math.max(0, cursorX - 1);
				break;
			case RIGHT:
				cursorX = Math.min(COLS - 1, cursorX + 1);
				break;
			case FIRE:
				place();
				break;
			}
		}
	}

	private void draw(Graphics g) {
		int w = getWidth();
		g.setColor(0x102030);
		g.fillRect(0, 0, w, getHeight());
		g.setFont(font);
		g.setColor(0xffffff);
		// The level is shown counting from 1.
		g.drawString(Text.get(12, new String[] { "" + (level + 1) }), 4, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(Text.get(13, new String[] { "" + score }), 4, 18, Graphics.TOP | Graphics.LEFT);
		g.drawString(Text.get(18, new String[] { "" + lives }), 96, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(Text.get(36), w - 32, 14, Graphics.TOP | Graphics.RIGHT);
		drawPipe(g, OPEN[next], w - 28, 10, 0xa0a0a0);
		// Time left before the water starts
		g.setColor(0x3070ff);
		// Full width at 12 steps left and empty at 0; with w 240 and 6 steps left it is 120 px.
		g.fillRect(0, TOP - 6, w * waitSteps / WAIT_STEPS, 4);

		for (int x = 0; x < COLS; x++) {
			for (int y = 0; y < ROWS; y++) {
				int px = x * TILE;
				int py = TOP + y * TILE;
				g.setColor(0x304050);
				g.fillRect(px, py, TILE - 1, TILE - 1);
				PipeSegment p = board[x][y];
				if (p == null) {
					continue;
				}
				// Tested before the flow piece, since at the start flowX, flowY is the source and
				// flowIn is -1.
				if (p.type == SOURCE) {
					g.setColor(0x000000);
					g.fillRect(px + 4, py + 4, TILE - 9, TILE - 9);
					drawPipe(g, 1 << srcDir, px, py, waitSteps == 0 ? 0x3070ff : 0xa0a0a0);
				} else if (x == flowX && y == flowY) {
					// The water has come in and fills the piece step by step
					drawPipe(g, OPEN[p.type], px, py, 0xa0a0a0);
					// At progress 0 only the inlet arm is blue. The next call repaints the centre,
					// blue from progress 1, and adds the outlet arm from progress 2.
					drawPipe(g, 1 << flowIn, px, py, 0x3070ff);
					drawPipe(g, progress > 1 ? 1 << flowOut : 0, px, py, progress > 0 ? 0x3070ff : 0xa0a0a0);
				} else {
					drawPipe(g, OPEN[p.type], px, py, p.filled ? 0x3070ff : 0xa0a0a0);
				}
			}
		}
		g.setColor(0xffff00);
		g.drawRect(cursorX * TILE, TOP + cursorY * TILE, TILE - 2, TILE - 2);
		g.drawRect(cursorX * TILE + 1, TOP + cursorY * TILE + 1, TILE - 4, TILE - 4);

		// The paused text wins over a message.
		int textKey = paused ? 33 : messageTime > 0 ? messageKey : -1;
		if (textKey >= 0) {
			g.setColor(0x000000);
			g.fillRect(20, 150, w - 40, 30);
			g.setColor(0xffffff);
			g.drawRect(20, 150, w - 41, 29);
			g.drawString(Text.get(textKey), w / 2, 158, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** The centre and the arms of the given openings of a tile at px, py. */
	private static void drawPipe(Graphics g, int open, int px, int py, int colour) {
		// The tile is split into 8 px thirds: the centre is at (8, 8), the north arm at (8, 0) and
		// the east arm at (16, 8).
		int t = TILE / 3;
		g.setColor(colour);
		g.fillRect(px + t, py + t, t, t);
		for (int d = 0; d < 4; d++) {
			if ((open & (1 << d)) != 0) {
				g.fillRect(px + t + DX[d] * t, py + t + DY[d] * t, t, t);
			}
		}
	}
}
