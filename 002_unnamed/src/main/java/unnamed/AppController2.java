/*
 * Runs the application as a numbered state machine. A background thread polls the shared static
 * state every 50 ms and, for each state it knows, moves it on with compare-and-set calls, swaps
 * screens, or wakes the shared EventLoop and later reads its poll result. The worker methods
 * (loading, saving, music search, teams and high scores) report to that EventLoop the same way:
 * advance on success, setResult with a code otherwise. The state machine picks those results up
 * through consumeState. The class also owns the display, the current and previous canvas pair, the
 * theme-music Player and a shared timer, and it refreshes the backlight while running.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.velrerix.mguess.MGuessMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppController2 implements Runnable, CommandListener, PlayerListener {
	/**
	 * Shared by every thread and changed mostly through the synchronized advanceStateIf and
	 * resetToMenu. Any value at or below -99 ends the run loop.
	 */
	public static short state = -9999;
	/**
	 * Read in state 495: a value of 468 sends the machine back to 467 instead of showing the
	 * team-deleted message.
	 */
	public static short pending_state = -9999;
	/**
	 * Thread that runs the polling loop; it is started at the end of construction.
	 */
	private Thread thread = null;
	private static MGuessMIDlet midlet;
	private static Display display;
	private Screen saveScreen;
	private static long timerStart;
	private AppController musicSelection;
	private static EventLoop eventLoop;
	private static MainCanvas canvas;
	/**
	 * Written as 467 before the transition in state 486 and as 452 in state 526, before those
	 * states choose where to go next.
	 */
	public static short nextStateHint = -9999;
	public static final String RINGTONES_DIR;
	public static final String RINGTONES_LABEL = StringTable.get(40);
	public static final String ALERT_TONES_DIR;
	public static final String ALERT_TONES_LABEL = StringTable.get(140);
	private boolean paused = false;
	private static Player themePlayer;
	private static HomeScreen menuScreen;
	private PlaylistEditor playlistEditor;
	private SplashScreen loadingScreen;
	private ScoreManager scoreManager;
	private MainMenuScreen helpScreen;
	/**
	 * Set when the theme player throws a MediaException, and cleared only by restartThemeMusic.
	 * startGame reads it to switch music off.
	 */
	private static boolean themeFailed;
	/**
	 * Time the backlight was last set; run refreshes the lights once more than 5000 ms have passed
	 * since this value.
	 */
	private long lastLightsTime;
	/**
	 * currentCanvas and previousCanvas are kept by setCanvas; previousCanvas is not overwritten
	 * while an overlay is current.
	 */
	public static Component currentCanvas;
	public static Component previousCanvas;
	public static boolean moreGamesEnabled;
	public static String moreGamesUrl;

	public AppController2(MGuessMIDlet midlet) throws IOException {
		AppController2.midlet = midlet;
		// Passing the current state as the condition makes the comparison match, moving the state
		// from its initial -9999 to 0.
		AppController2.advanceStateIf((short) 0, state);

		eventLoop = EventLoop.getInstance(this);
		display = Display.getDisplay(midlet);
		canvas = new MainCanvas();
		// On touch devices the plain canvas is replaced by a GestureCanvas loaded by name; the
		// cast requires that class to extend MainCanvas. Any failure, checked or not, is rethrown
		// unchanged through rethrow and ends the constructor.
		if (canvas.hasPointerEvents())
			try {
				canvas = (MainCanvas) Class.forName("unnamed.GestureCanvas").newInstance();
			} catch (Exception exc) {
				throw rethrow(exc);
			}
		// Only "on", in any case, enables the feature. A missing property makes
		// equalsIgnoreCase(null) return false, so it stays off.
		String enableMoreGames = midlet.getAppProperty("more_games_status");
		if ("on".equalsIgnoreCase(enableMoreGames))
			moreGamesEnabled = true;
		else
			moreGamesEnabled = false;
		moreGamesUrl = midlet.getAppProperty("more_games_url");

		loadingScreen = new SplashScreen();
		// The thread starts only after the fields above are set, because run reads them.
		// menuScreen, saveScreen and playlistEditor stay null until startGame, so the states that
		// use them need startGame first.
		this.thread = new Thread(this);
		this.thread.start();
		try {
			// Light 0 at level 100. Any Exception from the call is ignored so that startup goes on
			// without it.
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
		}
		lastLightsTime = System.currentTimeMillis();
	}

	/**
	 * While paused, the loop still wakes every 50 ms but skips state handling, repainting and the
	 * backlight refresh.
	 */
	public final void setPaused(boolean value) {
		this.paused = value;
	}

	public static String getAppProperty(String key) {
		return midlet.getAppProperty(key);
	}

	/**
	 * Polls until the state drops to -99 or below. On each unpaused tick it runs the branch for
	 * the current state, asks for a repaint and refreshes the backlight.
	 */
	public final void run() {
		while (state > -99) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
			if (!this.paused) {
				switch (state) {
				// State 2 shows the load-failure alert once and moves to 3; commandAction quits
				// the MIDlet only in state 3.
				case 2:
					if (advanceStateIf((short) 3, (short) 2)) {
						Alert alert = new Alert("Error! Unable to load application");
						display.setCurrent(alert);
					}
					break;
				case 10:
					// Key debounce is reset to 0 on each tick spent in state 10, before the menu
					// is shown.
					MainCanvas.setKeyDebounce(0L);
					if (advanceStateIf((short) 11, (short) 10))
						setCanvas(menuScreen);
					break;
				case 12:
					if (advanceStateIf((short) 13, (short) 12)) {
						helpScreen = new MainMenuScreen();
						setCanvas(helpScreen);
					}
					break;
				case 16:
					// Leaving a game: saveScreen is shut down, then, if the move to 11 succeeds,
					// the menu is shown and the game screens and objects are dropped by
					// releaseScreens.
					if (this.saveScreen != null)
						this.saveScreen.shutdown();
					if (advanceStateIf((short) 11, (short) 16)) {
						setCanvas(menuScreen);
						releaseScreens();
					}
					break;
				case 51:
					// advanceStateLocked moves 51 to 52 only when the event loop accepts the wake;
					// otherwise it is tried again next tick.
					advanceStateLocked((short) 52, (short) 51);
					setCanvas(new IntroScreen());
					break;
				case 52: {
					byte lastPoll;
					// consumeState gives a negative value while no result is ready. Result 4 goes
					// to 202 for a multiplayer editor and to 403 otherwise. Any other non-negative
					// result goes to 53, which opens the settings.
					if ((lastPoll = eventLoop.consumeState()) >= 0) {
						if (lastPoll == 4) {
							if (this.playlistEditor.isMultiplayer()) {
								advanceStateIf((short) 202, (short) 52);
								break;
							}
							advanceStateIf((short) 403, (short) 52);
							break;
						}
						advanceStateIf((short) 53, (short) 52);
					}
					break;
				}
				case 53:
					if (advanceStateIf((short) 54, (short) 53))
						menuScreen.openSettings();
					break;
				case 56:
					advanceStateLocked((short) 57, (short) 56);
					break;
				case 57:
					// A fallback of -99 means a failed result is consumed but the state stays 57.
					// A result of 4 moves to 101.
					runTransition((short) 57, (short) 101, (short) -99);
					break;
				case 141:
					if (advanceStateIf((short) 102, (short) 141))
						this.musicSelection.resume();
				case 58:
					advanceStateLocked((short) 59, (short) 58);
					break;
				case 59:
					runTransition((short) 59, (short) 145, (short) -99);
					break;
				case 61:
					if (advanceStateIf((short) 62, (short) 61))
						resetTimer();
					// Starts the looping theme (or stops it when music is off) and resets the
					// shared timer that state 62 measures.
					startThemeMusic(true);
					break;
				case 62:
					// Waits 3000 ms from the timer reset in state 61, then goes to 16, which shows
					// the menu.
					if (elapsedMillis() > 3000L)
						advanceStateIf((short) 16, (short) 62);
					break;
				case 101:
					if (advanceStateIf((short) 102, (short) 101))
						this.musicSelection.start();
					break;
				case 103:
					advanceStateLocked((short) 104, (short) 103);
					break;
				case 104:
					// States 104 and 114 both wait on the same search-result handling in
					// handleSearchResult.
					handleSearchResult();
					break;
				case 108:
					if (advanceStateIf((short) 109, (short) 108))
						this.musicSelection.showMessage(EventLoop.getStatusMessage());
					break;
				case 113:
					advanceStateLocked((short) 114, (short) 113);
					break;
				case 114:
					handleSearchResult();
					break;
				case 413:
					// Success and failure both lead to 16, since next and fallback are equal.
					runTransition((short) 413, (short) 16, (short) 16);
				case 116:
					advanceStateLocked((short) 117, (short) 116);
					break;
				case 117:
					// Result 4 rebuilds the selection through 118; result 5 reports through 127.
					runTransition((short) 117, (short) 118, (short) 127);
					break;
				case 118:
					if (advanceStateIf((short) 119, (short) 118))
						this.musicSelection.rebuild();
					break;
				case 120:
					advanceStateLocked((short) 121, (short) 120);
					break;
				case 121:
					runTransition((short) 121, (short) 129, (short) 127);
					break;
				case 123:
					advanceStateLocked((short) 124, (short) 123);
					break;
				case 124:
					runTransition((short) 124, (short) 400, (short) 125);
					break;
				case 125:
					if (advanceStateIf((short) 126, (short) 125))
						this.musicSelection.showError();
					break;
				case 127:
					// Status 101 picks message 81 and any other status picks 62. The advance to
					// 128 follows whether or not the message differs.
					if (this.musicSelection.currentStatus() == 101)
						this.musicSelection.showMessage(StringTable.get(81));
					else
						this.musicSelection.showMessage(StringTable.get(62));
					advanceStateIf((short) 128, (short) 127);
					break;
				case 129:
					if (advanceStateIf((short) 102, (short) 129))
						this.musicSelection.restart();
					break;
				case 135:
					advanceStateLocked((short) 136, (short) 135);
					break;
				case 136:
					runTransition((short) 136, (short) 101, (short) 101);
					break;
				case 137:
					advanceStateLocked((short) 138, (short) 137);
					break;
				case 138:
					runTransition((short) 138, (short) 141, (short) 139);
					break;
				case 139:
					if (advanceStateIf((short) 126, (short) 139))
						this.musicSelection.showMessage(StringTable.get(this.musicSelection.currentStatus() == 101 ? 81 : 62));
					break;
				case 145:
					if (advanceStateIf((short) 146, (short) 145))
						this.musicSelection.refresh();
					break;
				case 151:
					if (advanceStateIf((short) 152, (short) 151))
						this.musicSelection.showMessage(StringTable.get(81));
					break;
				case 200:
					if (advanceStateIf((short) 201, (short) 200))
						this.playlistEditor.refreshList(false);
					break;
				case 202:
					// This branch never changes the state itself; it only calls saveScreen on
					// every tick spent in 202.
					this.saveScreen.advanceState();
					break;
				case 400:
					advanceStateLocked((short) 401, (short) 400);
					break;
				case 401:
					// Success goes to 403, where saveScreen checks its timeout; failure goes to
					// 519, which opens the music browser.
					runTransition((short) 401, (short) 403, (short) 519);
					break;
				case 403:
					// Like 202, state 403 is left unchanged here on each tick.
					this.saveScreen.checkTimeout();
					break;
				case 405:
					advanceStateLocked((short) 406, (short) 405);
					break;
				case 406:
					runTransition((short) 406, (short) 16, (short) 407);
					break;
				case 407:
					// Destination and condition are both 407, so the call returns true while the
					// state is 407, and openAbout runs on each such tick.
					if (advanceStateIf((short) 407, (short) 407))
						menuScreen.openAbout();
					break;
				case 410:
					// State 410 opens the audio screen on every tick it lasts; nothing here moves
					// the state.
					AudioSettings.getInstance().openAudioScreen();
					break;
				case 412:
					advanceStateLocked((short) 413, (short) 412);
					break;
				case 438:
					if (advanceStateIf((short) 439, (short) 438)) {
						// scoreManager is assigned here or in loadHighScores; states 442, 448, 449
						// and 450 use it without a null check.
						scoreManager = ScoreManager.getInstance();
						scoreManager.refreshScreens();
					}
					break;
				case 440:
					advanceStateLocked((short) 441, (short) 440);
					break;
				case 441:
					runTransition((short) 441, (short) 442, (short) 527);
					break;
				case 442:
					scoreManager.showTables();
					break;
				case 444:
					advanceStateLocked((short) 445, (short) 444);
					break;
				case 445:
					runTransition((short) 445, (short) 450, (short) 512);
					break;
				case 446:
					advanceStateLocked((short) 447, (short) 446);
					break;
				case 447:
					runTransition((short) 447, (short) 449, (short) 448);
					break;
				case 448:
					scoreManager.showDetailsError();
					break;
				case 449:
					scoreManager.showNameEntry();
					break;
				case 450:
					if (advanceStateIf((short) 443, (short) 450))
						scoreManager.showMessage();
					break;
				case 452:
					this.playlistEditor.refreshList(true);
					advanceStateIf((short) 453, (short) 452);
					break;
				case 455:
					// With no saved teams, a fresh Playlist is selected and named with
					// nextAvailableName, and the flow goes straight to 461. Otherwise the name
					// editor is shown and the state moves to 456.
					if (this.playlistEditor.entries.length <= 0) {
						Playlist playlist = new Playlist();

						this.playlistEditor.setSelected(playlist);
						this.playlistEditor.nameForm
								.setNameValue(this.playlistEditor.nextAvailableName());
						this.playlistEditor.getSelected().name = this.playlistEditor.nextAvailableName();
						advanceStateIf((short) 461, (short) 455);
						break;
					}
					this.playlistEditor.showNameEditor();
					advanceStateIf((short) 456, (short) 455);
					break;
				case 458:
					advanceStateLocked((short) 459, (short) 458);
					break;
				case 459:
					runTransition((short) 459, (short) 455, (short) 526);
					break;
				case 461:
					this.playlistEditor.showRenameForm();
					display.setCurrent(canvas);
					advanceStateIf((short) 463, (short) 461);
					break;
				case 464:
					this.playlistEditor.showEditBox();
					advanceStateIf((short) 465, (short) 464);
					break;
				case 465:
					display.setCurrent(this.playlistEditor.editBox);
					advanceStateIf((short) 466, (short) 465);
					break;
				case 467:
					this.playlistEditor.refreshItemForm();
					setCanvas(this.playlistEditor.nameForm);
					display.setCurrent(canvas);
					advanceStateIf((short) 468, (short) 467);
					break;
				case 469:
					this.playlistEditor.confirmSelection();
					break;
				case 470:
					this.playlistEditor.showInfoAlert();
					advanceStateIf((short) 471, (short) 470);
					break;
				case 471:
					display.setCurrent(this.playlistEditor.alert);
					advanceStateIf((short) 472, (short) 471);
					break;
				case 473:
					this.playlistEditor.initNewBox();

					getDisplay().setCurrent(this.playlistEditor.newBox);
					advanceStateIf((short) 474, (short) 473);
					break;
				case 475:
					this.playlistEditor.validateAndSave();
					break;
				case 476:
					this.playlistEditor.showWarningAlert();
					advanceStateIf((short) 477, (short) 476);
					break;
				case 477:
					display.setCurrent(this.playlistEditor.alert);
					advanceStateIf((short) 478, (short) 477);
					break;
				case 479:
					this.playlistEditor.showErrorAlert();
					advanceStateIf((short) 480, (short) 479);
					break;
				case 480:
					display.setCurrent(this.playlistEditor.alert);
					advanceStateIf((short) 481, (short) 480);
					break;
				case 482:
					this.playlistEditor.askAddPlayer();
					display.setCurrent(canvas);
					advanceStateIf((short) 484, (short) 482);
					break;
				case 485:
					advanceStateLocked((short) 486, (short) 485);
					break;
				case 486:
					// The hint is set before the transition so it is already in place when the
					// result moves the state to 487 or 506.
					nextStateHint = 467;
					runTransition((short) 486, (short) 487, (short) 506);
					break;
				case 487:
					display.setCurrent(canvas);
					this.playlistEditor.showTeamSaved();
					break;
				case 488:
					this.playlistEditor.askDiscardChanges();
					advanceStateIf((short) 489, (short) 488);
					break;
				case 493:
					advanceStateLocked((short) 494, (short) 493);
					break;
				case 494:
					runTransition((short) 494, (short) 495, (short) -99);
					// The timer is reset on every tick spent in 494, so the 2000 ms wait in 495
					// counts from the last tick before the move.
					resetTimer();
					break;
				case 495:
					// Unless pending_state is 468, the team-deleted message is shown on each tick.
					// After 2000 ms the flow returns to the team list at 455 when teams remain, or
					// to 452 to rebuild the empty list.
					if (pending_state == 468) {
						advanceStateIf((short) 467, (short) 495);
						break;
					}
					this.playlistEditor.showTeamDeleted();
					if (elapsedMillis() > 2000L) {
						if (this.playlistEditor.entries.length > 0) {
							advanceStateIf((short) 455, (short) 495);
							break;
						}
						advanceStateIf((short) 452, (short) 495);
					}
					break;
				case 503:
					this.playlistEditor.askDeleteTeam();
					advanceStateIf((short) 505, (short) 503);
					break;
				case 506:
					resetTimer();
					display.setCurrent(canvas);
					this.playlistEditor.nameForm.requestMoveItem();
					advanceStateIf((short) 507, (short) 506);
					break;
				case 508:
					resetTimer();
					this.playlistEditor.showTooFewPlayers();
					advanceStateIf((short) 509, (short) 508);
					break;
				case 512:
					if (advanceStateIf((short) 513, (short) 512))
						menuScreen.openStatus();
					break;
				case 514:
					this.playlistEditor.playlistForm.showLoadError();
					advanceStateIf((short) 515, (short) 514);
					break;
				case 517:
					this.playlistEditor.playlistForm.showNameInUse();
					advanceStateIf((short) 518, (short) 517);
					break;
				case 519:
					if (advanceStateIf((short) 520, (short) 519))
						this.musicSelection.browse();
					break;
				case 521:
					this.playlistEditor.showOptionsForm();
					advanceStateIf((short) 522, (short) 521);
					break;
				case 523:
					advanceStateLocked((short) 524, (short) 523);
					break;
				case 524:
					runTransition((short) 524, (short) 404, (short) 525);
					break;
				case 525:
					NameEntryScreen.resetDialog();
					advanceStateIf((short) 404, (short) 525);
					break;
				case 526:
					nextStateHint = 452;
					// nextStateHint becomes 452 before branching. A thread result code of -4 leads
					// to 506, which asks to move an item; any other code leads to 514, the
					// load-error message.
					if (StateThread.resultCode == -4) {
						advanceStateIf((short) 506, (short) 526);
						break;
					}
					advanceStateIf((short) 514, (short) 526);
					break;
				case 527:
					scoreManager.showLoadError();
					advanceStateIf((short) 528, (short) 527);
					break;
				case 529:
					if (advanceStateIf((short) 530, (short) 529))
						menuScreen.openStatus();
					break;
				case 531:
					advanceStateLocked((short) 532, (short) 531);
					break;
				case 532:
					// Success and failure both go to whatever state the song list has
					// chosen.
					runTransition((short) 532, MainController.savedState, MainController.savedState);
					break;
				default:
					break;
				}
				// A repaint is requested once per unpaused tick, whether or not the state changed.
				canvas.requestRepaint();
				// keeps the backlight on while the application runs
				if (System.currentTimeMillis() - lastLightsTime > 5000L) {
					try {
						DeviceControl.setLights(0, 100);
					} catch (Exception e) {
					}
					lastLightsTime = System.currentTimeMillis();
				}
			}
		}
		// Once the state reaches -99 or below, the event loop is woken and joined, so run returns
		// only after that thread ends.
		eventLoop.wake();
		try {
			eventLoop.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Compare-and-set under the class lock: it moves to destination only while the state equals
	 * condition, and reports whether it did. Example: in state 101, advanceStateIf(102, 101) sets
	 * 102 and returns true; a second identical call returns false. This is how most branches run
	 * their action only once per visit.
	 */
	public static synchronized boolean advanceStateIf(short destination,
			short condition) {
		if (condition == state) {
			state = destination;

			return true;
		}
		return false;
	}

	/**
	 * Sets 405 whatever the current state is, with no condition.
	 */
	public static synchronized void resetToMenu() {
		state = 405;
	}

	/**
	 * Holds the instance monitor, not the class monitor used by advanceStateIf. It moves only when
	 * the state matches and eventLoop.wake() returns true; a refused wake leaves the state for the
	 * next tick to try again.
	 */
	private synchronized boolean advanceStateLocked(short destination, short condition) {
		if (condition == state)
			if (eventLoop.wake()) {
				advanceStateIf(destination, condition);

				return true;
			}
		return false;
	}

	// poll result 4 means the background task completed, 5 means it failed
	private static void runTransition(short advanceState, short next,
			short fallback) {
		// Result values other than 4 and 5 are consumed without any move. A fallback of -99 turns
		// result 5 into a no-op as well, leaving the machine in advanceState.
		byte lastPoll;
		if ((lastPoll = eventLoop.consumeState()) >= 0)
			if (lastPoll == 4) {
				advanceStateIf(next, advanceState);
			} else if (fallback != -99 && lastPoll == 5) {
				advanceStateIf(fallback, advanceState);
			}
	}

	/**
	 * Called once the app is ready to show the loading screen. It sets up audio, probes the theme,
	 * creates the session state, home screen and playlist editor, then moves from whatever state
	 * is current to 61.
	 */
	public final void startGame() {

		System.currentTimeMillis();
		AudioSettings.getInstance().init();
		AudioSettings.getInstance().screenRouter = this;
		// With loop false the theme is only prefetched and then closed, which tests whether it can
		// load; a MediaException sets themeFailed.
		startThemeMusic(false);

		// If the theme cannot load while music is on, music is turned off and applied with false
		// as the second argument.
		if (themeFailed && AudioSettings.getInstance().getSettings().musicOn) {
			AudioSettings.getInstance().getSettings().musicOn = false;

			AudioSettings.getInstance().applySettings(eventLoop, false);
		}
		this.saveScreen = Screen.getInstance();
		// saveScreen gets a new ByteSettings as its state before the session is written and before
		// the home screen and editor are linked to it.
		this.saveScreen.state = new ByteSettings();
		SaveManager.getInstance();
		SaveManager.saveSession(this.saveScreen.state);

		menuScreen = new HomeScreen();
		this.saveScreen.homeScreen = menuScreen;

		this.playlistEditor = PlaylistEditor.getInstance();
		this.saveScreen.editor = this.playlistEditor;

		setCanvas(this.loadingScreen);

		display.setCurrent(canvas);
		// The current state is passed as the condition, so the move to 61 matches whatever state
		// is current at the time of the read.
		advanceStateIf((short) 61, state);
	}

	public static void exitApp() {
		midlet.quit();
	}

	/**
	 * Reads the application property on each call; only "True" in any case enables the quiz, and a
	 * missing property gives false.
	 */
	public static boolean isMusicQuizEnabled() {
		boolean isEnabled = false;
		String key = "MusicQuiz-Enabled";
		String value = midlet.getAppProperty(key);
		if ((value != null) && (value.equalsIgnoreCase("True")))
			isEnabled = true;
		return isEnabled;
	}

	/**
	 * Creates the theme player for the bundled MIDI. A null player does nothing. With loop true it
	 * starts only when music is on and is otherwise released at once. Any exception closes the
	 * player and clears it, but only a MediaException marks the theme as failed.
	 */
	private void startThemeMusic(boolean loop) {
		String url = "/sounds/theme.mid";
		themePlayer = PlayerFactory.createPlayer(url, true);
		try {
			if (themePlayer != null) {
				themePlayer.addPlayerListener(this);
				themePlayer.prefetch();
				if (loop) {
					if (AudioSettings.getInstance().settings.musicOn)
						themePlayer.start();
					else
						stopThemeMusic();
				} else {
					themePlayer.deallocate();
					themePlayer.close();
					themePlayer = null;
				}
			}
		} catch (MediaException e) {
			themeFailed = true;
			themePlayer.deallocate();
			themePlayer.close();
			themePlayer = null;
		} catch (Exception e) {
			themePlayer.deallocate();
			themePlayer.close();
			themePlayer = null;
		}
	}

	/**
	 * Unlike startThemeMusic, this clears themeFailed first and starts playback regardless of the
	 * music setting. It returns false when the player is null or any exception occurs.
	 */
	public final boolean restartThemeMusic() {
		themeFailed = false;
		String url = "/sounds/theme.mid";
		boolean startSuccessful = true;
		themePlayer = PlayerFactory.createPlayer(url, true);
		try {
			if (themePlayer != null) {
				themePlayer.addPlayerListener(this);
				themePlayer.prefetch();
				themePlayer.start();
			} else {
				startSuccessful = false;
			}
		} catch (MediaException e) {
			themeFailed = true;
			startSuccessful = false;
			themePlayer.deallocate();
			themePlayer.close();
			themePlayer = null;
		} catch (Exception e) {
			startSuccessful = false;
			themePlayer.deallocate();
			themePlayer.close();
			themePlayer = null;
		}
		return startSuccessful;
	}

	/**
	 * A no-op when no player exists. A failing stop is ignored, and the player is always released
	 * and cleared so isThemePlaying reports false.
	 */
	public static void stopThemeMusic() {
		if (themePlayer == null)
			return;
		try {
			themePlayer.stop();
		} catch (MediaException localMediaException) {
		}
		themePlayer.deallocate();
		themePlayer.close();
		themePlayer = null;
	}

	/**
	 * Stops only a started player and keeps it allocated, so resumeThemeMusic can continue it.
	 */
	public static void pauseThemeMusic() {
		if (themePlayer == null)
			return;
		try {
			if (themePlayer.getState() == Player.STARTED)
				themePlayer.stop();
		} catch (MediaException localMediaException) {
		}
	}

	/**
	 * Returns false only when start throws a MediaException; it expects a player to exist.
	 */
	public static boolean resumeThemeMusic() {
		boolean resumeSuccessful = true;
		try {
			themePlayer.start();
		} catch (MediaException e) {
			resumeSuccessful = false;
		}
		return resumeSuccessful;
	}

	/**
	 * One shared timer: reset in states 61, 494, 506 and 508, and measured in 62 and 495.
	 */
	public static void resetTimer() {
		timerStart = System.currentTimeMillis();
	}

	public static long elapsedMillis() {
		return System.currentTimeMillis() - timerStart;
	}

	/**
	 * Prepares the music-selection controller for a new game. It reuses or creates its library
	 * screen, creates the completion record once from the save, decides whether a previous track
	 * list can be reused, and sizes a new empty track list before reporting success to the event
	 * loop.
	 */
	public final void prepareMusicSelection() {
		this.musicSelection = AppController.getInstance();
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		browser.actionIndex = 0;
		if (browser.musicLibraryScreen == null) {
			browser.musicLibraryScreen = new MediaBrowser(browser, browser.progress);
		} else {
			browser.musicLibraryScreen.refreshTracks();
		}
		browser.hasPreviousTracks = false;
		if (browser.completion == null) {
			browser.completion = new Options();
			SaveManager.getInstance();
			SaveManager.savePrePlaylist(browser.completion);
		}
		int trackCount;
		if (PlaylistEditor.instance.multiplayer) {
			byte size;
			// A previous team list is reusable only when the saved list was built for the same
			// team size. Each team member gets 3 tracks, for example 4 players give 12.
			if ((size = PlaylistEditor.instance.selected.size) == browser.completion.teamListSize) {
				browser.hasPreviousTracks = true;
			}
			trackCount = size * 3;
		} else {
			byte level;
			// In single play, the saved flag for the current difficulty (0, 1 or 2) decides reuse.
			// The track count comes from mapIndexToCode, and any other difficulty leaves reuse
			// false.
			switch (level = browser.settings.settings.difficulty) {
			case 0:
				browser.hasPreviousTracks = browser.completion.easyListSaved;
				break;
			case 1:
				browser.hasPreviousTracks = browser.completion.normalListSaved;
				break;
			case 2:
				browser.hasPreviousTracks = browser.completion.hardListSaved;
				break;
			default:
				break;
			}
			trackCount = AudioSettings.mapIndexToCode(level);
		}
		// The progress indicator's range matches the number of tracks the new list will hold.
		browser.progress.setRange(trackCount, 0);
		browser.trackList = new MusicLibrary(trackCount, browser.progress);
		browser.trackList.setListener(browser.progress);
		browser.display.setBackEnabled(browser.hasPreviousTracks);
		// The browser is registered for file-system changes before the event loop is told the
		// preparation finished.
		FileSystemRegistry.addFileSystemListener(browser);
		loop.advance();
	}

	/**
	 * Starts a fresh game using the track list picked by the music selection. With the quiz
	 * enabled, it begins at stage 1 with zeroed counters, shuffled tracks and first choices.
	 * Otherwise it begins at stage 2 with a new song list. It reports success to the event loop in
	 * both cases.
	 */
	public final void startNewGame() {
		Screen watcher = this.saveScreen;
		watcher.trackList = AppController.getInstance().trackList;
		FileSystemRegistry.addFileSystemListener(watcher);
		watcher.state.difficulty = AudioSettings.getInstance().settings.difficulty;
		watcher.memoryGame = new MemoryGame(watcher);
		watcher.memoryGame.newGame();
		if (isMusicQuizEnabled()) {
			watcher.state.stage = 1;
			watcher.quiz = new QuizController(watcher);
			QuizController quiz = watcher.quiz;
			quiz.index = 0;
			quiz.answerIndex = 0;
			quiz.score = 0;
			quiz.correctCount = 0;
			quiz.quizSet = quiz.host.trackList;
			quiz.names = quiz.quizSet.getTitles();
			quiz.quizSet.shuffle();
			quiz.vibrateOnHit = quiz.settings.settings.vibrate;
			quiz.pickChoices();
			quiz.screen.setChoices(quiz.choices, quiz.answerIndex);
			quiz.roundIndex = -1;
			quiz.level = 1;
			// A team game hands the selected playlist to the quiz and calls advance; a solo game
			// calls start and records the start time.
			if (watcher.editor.multiplayer) {
				watcher.quiz.team = watcher.editor.selected;
				watcher.quiz.advance();
			} else {
				watcher.quiz.team = null;
				watcher.quiz.start();
				watcher.startTime = System.currentTimeMillis();
			}
		} else {
			watcher.state.stage = 2;
			watcher.songList = new MainController(watcher);
			watcher.songList.refresh();
		}
		eventLoop.advance();
	}

	/**
	 * Rebuilds a saved game: team data (multiplayer only), track list, quiz progress, song list
	 * and opponent state, in that order. Each failing step calls runChecks and passes a code to
	 * the event loop; success calls advance.
	 */
	public final void restoreSavedGame() {
		Screen watcher = this.saveScreen;
		EventLoop loop = eventLoop;
		byte result = 1;
		PlaylistEditor editor = watcher.editor;
		if (editor.multiplayer) {
			// A save status of 1 means a save started and did not finish, so the game is refused
			// with -3.
			if (watcher.state.teamSaveStatus == 1) {
				watcher.runChecks();
				loop.setResult(-3);
				return;
			}
			if (watcher.editor.teamInfo == null) {
				watcher.editor.teamInfo = new Highscore();
			}
			SaveManager.getInstance();
			// The playlist is reloaded only when the playlist info loaded; a failed info load
			// fails with its code.
			if ((result = SaveManager.loadMatchState(watcher.editor.teamInfo)) == 1) {
				watcher.editor.selected = new Playlist("");
				SaveManager.getInstance();
				// SaveManager.saveTeam is given a fresh empty playlist and the loaded teamInfo.
				// Any result other than 1 ends with code 3, not with the returned value.
				if ((result = SaveManager.saveTeam(watcher.editor.selected, watcher.editor.teamInfo)) != 1) {
					watcher.runChecks();
					loop.setResult(3);
					return;
				}
			} else {
				watcher.runChecks();
				loop.setResult((int) result);
				return;
			}
		} else if (watcher.state.soloSaveStatus == 1) {
			watcher.runChecks();
			loop.setResult(-3);
			return;
		}
		AppController browser = AppController.getInstance();
		byte level = watcher.state.difficulty;
		PlaylistEditor current = PlaylistEditor.instance;
		MusicLibrary loaded;
		MusicLibrary restored;
		// The restored list is null when loading fails, when invalid tracks were found, or when
		// fewer tracks are left than the list holds. Example: capacity 12 with 11 valid tracks
		// gives null.
		if ((loaded = browser.loadTrackList(level, current.multiplayer)) == null) {
			restored = loaded;
		} else {
			browser.lastError = loaded.removeInvalidTracks();
			if (browser.lastError != 0) {
				restored = null;
			} else {
				if (loaded.trackCount < loaded.capacity) {
					loaded = null;
				}
				browser.trackList = loaded;
				restored = loaded;
			}
		}
		watcher.trackList = restored;
		if (watcher.trackList == null) {
			int code;
			// lastError -5 is passed on as -5 without runChecks; every other cause calls runChecks
			// and reports 2.
			if (AppController.getInstance().lastError != -5) {
				watcher.runChecks();
				code = 2;
			} else {
				code = -5;
			}
			loop.setResult(code);
			return;
		}
		if (watcher.trackList.hasSpecialTracks()) {
			FileSystemRegistry.addFileSystemListener(watcher);
		}
		// Team games keep their stage and difficulty in separate fields, copied into the live ones
		// here.
		if (watcher.editor.multiplayer) {
			watcher.state.stage = watcher.state.teamStage;
			watcher.state.difficulty = watcher.state.teamDifficulty;
		}
		// result is 1 on every path that reaches this point. With the quiz enabled it becomes the
		// result of loadPlayer, and the steps below run only while it stays 1.
		if (isMusicQuizEnabled()) {
			watcher.quizProgress = new StatsRecord();
			SaveManager.getInstance();
			result = SaveManager.loadPlayer(watcher.quizProgress, watcher.editor.multiplayer);
			watcher.report = new Profile();
			watcher.report.level = watcher.quizProgress.rank;
			watcher.report.baseValue = watcher.quizProgress.power;
			watcher.report.rating = watcher.getStatusCode();
			if (watcher.editor.multiplayer) {
				Playlist playlist = watcher.editor.selected;
				byte size = playlist.size;
				watcher.report.entryScores = new short[size];
				watcher.report.entryLevels = new byte[size];
				// Each team member's saved score and level go both into the report arrays and into
				// the playlist slots.
				for (int i = 0; i < size; i++) {
					watcher.report.entryScores[i] = watcher.quizProgress.itemIds[i];
					watcher.report.entryLevels[i] = watcher.quizProgress.itemCounts[i];
					playlist.slots[i].y = watcher.quizProgress.itemIds[i];
					playlist.slots[i].group = watcher.quizProgress.itemCounts[i];
				}
			}
		}
		// The song list is created before the opponent state loads, and stage 2 creates it again
		// after restoring.
		watcher.songList = new MainController(watcher);
		watcher.songList.refresh();
		if (result == 1) {
			watcher.savedGame = new SaveData();
			SaveManager.getInstance();
			result = SaveManager.loadOpponent(watcher.savedGame, watcher.editor.multiplayer);
		}
		if (result == 1) {
			Playlist playlist = watcher.editor.selected;
			if (isMusicQuizEnabled()) {
				watcher.quiz = new QuizController(watcher);
				watcher.quiz.team = playlist;
				QuizController quiz = watcher.quiz;
				byte sessionLevel = watcher.state.difficulty;
				boolean multiplayer = watcher.editor.multiplayer;
				if (quiz.screen != null) {
					quiz.screen.configure(sessionLevel, multiplayer);
				}
				if (watcher.editor.multiplayer) {
					watcher.quiz.level = watcher.quizProgress.slot;
					watcher.quiz.roundIndex = watcher.quizProgress.tier;
				}
				StatsRecord progress = watcher.quizProgress;
				quiz = watcher.quiz;
				quiz.index = progress.kind;
				quiz.score = progress.power;
				quiz.correctCount = progress.rank;
				quiz.phase = progress.total;
				quiz.vibrateOnHit = quiz.settings.settings.vibrate;
				quiz.answerIndex = 0;
				quiz.quizSet = quiz.host.trackList;
				quiz.names = quiz.quizSet.getTitles();
				quiz.quizSet.shuffle();
				// Phases 3, 4 and 7 restore the saved answer picks, cursor and answer index.
				// Phases 1 and 5 move to the next track and pick new choices. Other phases keep
				// the shuffled set as is.
				if (quiz.phase != 4 && quiz.phase != 3 && quiz.phase != 7) {
					if (quiz.phase == 1 || quiz.phase == 5) {
						quiz.index++;
						quiz.pickChoices();
						quiz.screen.setChoices(quiz.choices, quiz.answerIndex);
					}
				} else {
					quiz.picked = progress.values;
					quiz.choices = new String[5];
					// 99 marks an empty answer slot
					for (int i = 0; i < 5; i++) {
						if (quiz.picked[i] == 99) {
							quiz.choices[i] = "";
						} else {
							quiz.choices[i] = quiz.names[quiz.picked[i]];
						}
					}
					quiz.screen.setChoices(quiz.choices, quiz.answerIndex);
					quiz.screen.selectedIndex = progress.xp;
					quiz.answerIndex = progress.bonus;
				}
			}
			watcher.memoryGame = new MemoryGame(watcher);
			if (watcher.editor.multiplayer && isMusicQuizEnabled()) {
				PlaylistEditor owner = watcher.editor;
				StatsRecord progress = watcher.quizProgress;
				for (int i = 0; i < owner.selected.size; i++) {
					Slot member = owner.selected.slots[i];
					member.y = progress.itemIds[i];
					member.group = progress.itemCounts[i];
				}
			}
			// Every stage restores the memory game. Stage 1 restarts a solo quiz unless its saved
			// phase is 2; stage 3 resumes a solo game only when its saved score is above 0.
			switch (watcher.state.stage) {
			case 1:
				watcher.memoryGame.restoreState(watcher.savedGame);
				if (!watcher.editor.multiplayer && watcher.quizProgress.total != 2) {
					watcher.quiz.start();
					watcher.startTime = System.currentTimeMillis();
				}
				break;
			case 2:
				watcher.memoryGame.restoreState(watcher.savedGame);
				watcher.songList = new MainController(watcher);
				watcher.songList.refresh();
				break;
			case 3:
				watcher.memoryGame.restoreState(watcher.savedGame);
				if (!watcher.editor.multiplayer && watcher.savedGame.score > 0) {
					watcher.memoryGame.begin();
					watcher.startTime = System.currentTimeMillis();
				}
				break;
			default:
				break;
			}
		}
		// A non-1 result from loadPlayer or loadOpponent is reported as is after runChecks.
		if (result == 1) {
			loop.advance();
			return;
		}
		watcher.runChecks();
		loop.setResult((int) result);
	}

	/**
	 * Writes the browser's folder marks, then reports success.
	 */
	public final void saveFolderMarks() {
		this.musicSelection.musicLibraryScreen.persistFolders();
		eventLoop.advance();
	}

	/**
	 * Passes true as the second argument, where startGame passes false when it turns music off.
	 */
	public static void saveSettings() {
		AudioSettings.getInstance().applySettings(eventLoop, true);
	}

	/**
	 * Reads the current folder's entries; an IOException is reported as 0.
	 */
	public final void listFolder() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		try {
			browser.musicLibraryScreen.loadEntries();
			loop.advance();
		} catch (IOException e) {
			loop.setResult(0);
		}
	}

	/**
	 * Creates the library screen if needed, starts browsing and lists entries; an IOException is
	 * reported as 0.
	 */
	public final void openFolderBrowser() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		if (browser.musicLibraryScreen == null) {
			browser.musicLibraryScreen = new MediaBrowser(browser, browser.progress);
		}
		browser.musicLibraryScreen.startBrowsing();
		try {
			browser.musicLibraryScreen.loadEntries();
			loop.advance();
		} catch (IOException e) {
			loop.setResult(0);
		}
	}

	/**
	 * Any Exception while filling path info is reported as 0.
	 */
	public final void readFolderInfo() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		try {
			browser.musicLibraryScreen.fillPathInfo();
			loop.advance();
		} catch (Exception e) {
			loop.setResult(0);
		}
	}

	public final void saveRecord() {
		Screen watcher = this.saveScreen;
		EventLoop loop = eventLoop;
		SaveManager.getInstance();
		// The status goes to 1 before anything is written and to 2 only after every write
		// succeeds. restoreSavedGame refuses a status of 1, so a save that was cut off is never
		// loaded.
		if (watcher.editor.multiplayer) {
			watcher.state.teamSaveStatus = 1;
		} else {
			watcher.state.soloSaveStatus = 1;
		}
		byte result;
		// Each write runs only if the one before returned 1. The team header in teamInfo is filled
		// from the selected playlist before saveMatchState.
		if ((result = SaveManager.updateSessionState(watcher.state)) == 1 && watcher.editor.multiplayer) {
			if (watcher.editor.teamInfo == null) {
				watcher.editor.teamInfo = new Highscore();
			}
			watcher.editor.teamInfo.teamId = watcher.editor.selected.reserved;
			watcher.editor.teamInfo.createdAt = watcher.editor.selected.createdAt;
			watcher.editor.teamInfo.teamSize = watcher.editor.selected.size;
			if ((result = SaveManager.saveMatchState(watcher.editor.teamInfo)) != 1) {
				loop.setResult((int) result);
				return;
			}
		}
		if (result == 1 && isMusicQuizEnabled()) {
			QuizController quiz = watcher.quiz;
			StatsRecord progress = new StatsRecord();
			if (PlaylistEditor.instance.multiplayer) {
				// Team saves store each member's score and level plus the round and level. The
				// rank and power stored in the single-play branch are written again below for both
				// modes.
				progress.itemTotal = PlaylistEditor.instance.selected.size;
				progress.itemIds = new short[progress.itemTotal];
				progress.itemCounts = new byte[progress.itemTotal];
				for (int i = 0; i < progress.itemTotal; i++) {
					progress.itemIds[i] = PlaylistEditor.instance.selected.slots[i].y;
					progress.itemCounts[i] = PlaylistEditor.instance.selected.slots[i].group;
				}
				progress.tier = (byte) quiz.roundIndex;
				progress.slot = (byte) quiz.level;
			} else {
				progress.rank = quiz.correctCount;
				progress.power = quiz.score;
			}
			progress.total = quiz.state;
			// When the quiz is in phase 1 or 5 and every title has been used, 2 is stored as the
			// phase, not the live one.
			if (quiz.state != 4 && quiz.state != 3 && quiz.state != 7) {
				if ((quiz.state == 1 || quiz.state == 5) && quiz.index == quiz.names.length) {
					progress.total = 2;
				}
			} else {
				progress.xp = quiz.screen.selectedIndex;
				progress.values = quiz.picked;
				progress.bonus = quiz.answerIndex;
			}
			progress.rank = quiz.correctCount;
			progress.power = quiz.score;
			// Phases 3 and 7 store the current index; other phases store index minus one. An index
			// of 0 leaves kind at its default.
			if (quiz.state != 3 && quiz.state != 7) {
				if (quiz.index != 0) {
					progress.kind = (byte) (quiz.index - 1);
				}
			} else {
				progress.kind = quiz.index;
			}
			result = SaveManager.savePlayer(progress, watcher.editor.multiplayer);
		}
		if (result == 1) {
			result = SaveManager.saveOpponent(watcher.memoryGame.createSave(), watcher.editor.multiplayer);
		}
		if (result == 1) {
			// Stage and difficulty are read before saveSession and copied into the team or solo
			// fields before the header is written.
			byte mode = watcher.state.stage;
			byte level = watcher.state.difficulty;
			SaveManager.getInstance();
			if ((result = SaveManager.saveSession(watcher.state)) == 1) {
				if (watcher.editor.multiplayer) {
					watcher.state.teamStage = mode;
					watcher.state.teamDifficulty = level;
				} else {
					watcher.state.stage = mode;
					watcher.state.difficulty = level;
				}
				result = SaveManager.saveSessionHeader(watcher.state);
			}
		}
		if (result == 1) {
			if (watcher.editor.multiplayer) {
				watcher.state.teamSaveStatus = 2;
			} else {
				watcher.state.soloSaveStatus = 2;
			}
			result = SaveManager.updateSessionState(watcher.state);
		}
		if (result == 1) {
			loop.advance();
		} else {
			watcher.runChecks();
			loop.setResult((int) result);
		}
		// The home screen menu is rebuilt whether the save succeeded or failed.
		watcher.homeScreen.buildMenuItems();
	}

	/**
	 * Scans the memory card root, the bundled sounds folder and the configured music root for
	 * enough tracks to fill the list. Codes: -6 no supported formats, -5 scanner result -5, -4
	 * some added but not full, -1 tried without adding, -2 nothing tried, 104 any exception. A
	 * full list advances, and a cancel returns without a result.
	 */
	public final void searchMyMusic() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		try {
			if (browser.musicLibraryScreen == null) {
				browser.musicLibraryScreen = new MediaBrowser(browser, browser.progress);
			} else {
				browser.musicLibraryScreen.persistFolders();
			}
			if (browser.settings.getSupportedFormats().length <= 0) {
				loop.setResult(-6);
				return;
			}
			// Example: capacity 12 holding 7 tracks leaves 5 to find.
			int missing = browser.trackList.capacity - browser.trackList.trackCount;
			String cardPath = "file:///" + FileBrowser.rootPath;
			Vector roots = new Vector();
			if (cardPath != null && FileBrowser.exists2(cardPath)) {
				roots.addElement(cardPath);
			}
			if (browser.musicLibraryScreen.hasBundledTracks() && browser.musicLibraryScreen.getBundledPaths() != null
					&& browser.musicLibraryScreen.getBundledPaths().length > 0) {
				roots.addElement("/sounds/");
			}
			String folderPath;
			if ((folderPath = "file:///" + browser.musicLibraryScreen.musicRootFolder) != null
					&& FileBrowser.exists2(folderPath)) {
				roots.addElement(folderPath);
			}
			String[] paths = new String[roots.size()];
			roots.copyInto(paths);
			browser.scanner = new SoundScanner(browser, paths, missing, browser.trackList, loop);
			browser.pendingTask = browser.scanner;
			// The scan runs here on the calling thread; a cancel requested meanwhile is
			// acknowledged and no result is set.
			int added = browser.scanner.browse();
			if (loop.isCancelRequested()) {
				loop.acknowledgeCancel();
				return;
			}
			if (browser.trackList.trackCount < browser.trackList.capacity) {
				if (browser.scanner.lastResult != -5) {
					if (added > 0) {
						loop.setResult(-4);
						return;
					}
					if (browser.scanner.attempts > 0) {
						loop.setResult(-1);
						return;
					}
					loop.setResult(-2);
					return;
				}
				loop.setResult(-5);
				return;
			}
			loop.advance();
		} catch (Exception e) {
			loop.setResult(104);
		}
	}

	/**
	 * Like searchMyMusic but limited to the marked folders: none marked gives 103. The subfolder
	 * setting picks browse or scanTopLevel, and -5 is checked before whether the list is full.
	 */
	public final void searchMarkedFolders() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		try {
			if (browser.musicLibraryScreen == null) {
				browser.musicLibraryScreen = new MediaBrowser(browser, browser.progress);
			} else {
				browser.musicLibraryScreen.persistFolders();
			}
			if (browser.settings.getSupportedFormats().length <= 0) {
				loop.setResult(-6);
				return;
			}
			String[] roots;
			if ((roots = browser.musicLibraryScreen.getItemPaths()).length == 0) {
				loop.setResult(103);
				return;
			}
			int missing = browser.trackList.capacity - browser.trackList.trackCount;
			boolean recursive = browser.settings.settings.searchSubfolders;
			browser.scanner = new SoundScanner(browser, roots, missing, browser.trackList, loop);
			browser.pendingTask = browser.scanner;
			int added;
			if (recursive) {
				added = browser.scanner.browse();
			} else {
				added = browser.scanner.scanTopLevel();
			}
			if (loop.isCancelRequested()) {
				loop.acknowledgeCancel();
				return;
			}
			if (browser.scanner.lastResult == -5) {
				loop.setResult(-5);
				return;
			}
			if (browser.trackList.trackCount < browser.trackList.capacity) {
				if (added > 0) {
					loop.setResult(-4);
					return;
				}
				if (browser.scanner.attempts > 0) {
					loop.setResult(-1);
					return;
				}
				loop.setResult(-2);
				return;
			}
			loop.advance();
		} catch (Exception e) {
			loop.setResult(104);
		}
	}

	/**
	 * Rebuilds the saved track list for the current difficulty and mode, re-adding each saved
	 * path. A missing list gives -1, an add result of -5 empties the list and gives -5, and a
	 * count that no longer matches gives -2.
	 */
	public final void loadPreviousTracks() {
		AppController browser = this.musicSelection;
		EventLoop loop = eventLoop;
		MusicLibrary saved;
		if ((saved = browser.loadTrackList(browser.settings.settings.difficulty,
				PlaylistEditor.instance.multiplayer)) == null) {
			loop.setResult(-1);
			return;
		}
		browser.progress.setRange(saved.capacity, 0);
		browser.trackList = new MusicLibrary(saved.capacity, browser.progress);
		String[] paths = saved.getPaths();
		for (int i = 0; i < paths.length; i++) {
			byte added;
			// Add result 0 counts a track; results other than 0 and -5 skip that path.
			if ((added = browser.trackList.addTrack(paths[i])) == 0) {
				browser.progress.setOnCount(browser.trackList.trackCount);
			} else if (added == -5) {
				loop.setResult(-5);
				browser.trackList.setTrackCount(0);
				return;
			}
		}
		browser.trackList.setListener(browser.progress);
		// Example: 12 saved tracks where one file is gone leaves 11, so the list is rejected with
		// -2.
		if (saved.trackCount != browser.trackList.trackCount) {
			loop.setResult(-2);
			return;
		}
		byte size = 0;
		if (PlaylistEditor.instance.multiplayer) {
			size = PlaylistEditor.instance.selected.size;
		}
		SaveManager.getInstance();
		// Team size stays 0 in single play.
		SaveManager.updatePlaylist(browser.completion, browser.trackList,
				AudioSettings.getInstance().settings.difficulty, size);
		loop.advance();
	}

	public static boolean platformOpen(String url) throws javax.microedition.io.ConnectionNotFoundException {
		return midlet.platformRequest(url);
	}

	/**
	 * Marks the current list as saved (team size in team play, difficulty flag in single play) and
	 * writes it with the track list. level stays 4 in team play.
	 */
	public final void savePreviousTracks() {
		AppController browser = this.musicSelection;
		Screen.getInstance().runChecks();
		byte size = 0;
		byte level = 4;
		if (PlaylistEditor.instance.multiplayer) {
			size = PlaylistEditor.instance.selected.size;
			browser.completion.teamListSize = size;
		} else {
			switch (level = AudioSettings.getInstance().settings.difficulty) {
			case 0:
				browser.completion.easyListSaved = true;
				break;
			case 1:
				browser.completion.normalListSaved = true;
				break;
			case 2:
				browser.completion.hardListSaved = true;
				break;
			default:
				break;
			}
		}
		SaveManager.getInstance();
		SaveManager.updatePlaylist(browser.completion, browser.trackList, level, size);
		eventLoop.advance();
	}

	/**
	 * A status above 0 counts as success; 0 or below is passed to the event loop.
	 */
	public final void loadHighScores() {
		this.scoreManager = ScoreManager.getInstance();
		byte status = this.scoreManager.loadScores();
		if (status > 0)
			eventLoop.advance();
		else
			eventLoop.setResult(status);
	}

	/**
	 * Adds the finished session to the high scores. If the store is missing, the current tables
	 * are written first. Single play inserts the entry into the five-row table and deletes the
	 * record pushed out. Team play inserts through SaveManager and reloads the tables.
	 */
	public final void submitHighScore() {
		this.scoreManager = ScoreManager.getInstance();
		ScoreManager scores = this.scoreManager;
		EventLoop loop = eventLoop;
		byte result = 1;
		PlaylistEditor editor = PlaylistEditor.getInstance();
		if (!editor.multiplayer) {
			if (!SaveManager.hasRecordStore("HighScores")) {
				result = SaveManager.saveHighScores(scores.localScores, scores.scoresSecond, scores.scoresThird,
						editor.multiplayer);
			}
		} else if (!SaveManager.hasRecordStore("highscoreMP_2Player")) {
			result = SaveManager.saveHighScores(scores.localScores, scores.scoresSecond, scores.scoresThird,
					editor.multiplayer);
		}
		if (result <= 0) {
			loop.setResult((int) result);
			return;
		}
		if (!editor.multiplayer) {
			int recordId;
			// addHighScore returns the new record id. -1 and -3 end with -3, and -4 ends with -4.
			if ((recordId = SaveManager.addHighScore(scores.session)) != -1 && recordId != -3) {
				if (recordId == -4) {
					loop.setResult(-4);
					return;
				}
				String name = scores.nameEntry.getName();
				ScoreTable table = scores.currentScores;
				short score = scores.session.bonusA;
				table.count = 4;
				// The entry goes above the first stored score it equals or beats, or into the last
				// row if none. Example: scores 900,700,500,300,100 and 600 give row 2, shifting
				// 500 and 300 down and pushing out 100.
				for (int pos = 0; pos < table.scores.length; pos++) {
					if (table.scores[pos] <= score) {
						table.count = pos;
						break;
					}
				}
				// the lowest entry's record is dropped unless the table still has a free slot
				int droppedId = table.times[4];
				// Any "---" name marks a free row, so no record is deleted.
				for (int slot = 0; slot < 5; slot++) {
					if (table.names[slot].equalsIgnoreCase("---")) {
						droppedId = 0;
						break;
					}
				}
				for (int k = table.scores.length - 1; k > table.count; k--) {
					table.names[k] = table.names[k - 1];
					table.scores[k] = table.scores[k - 1];
					table.times[k] = table.times[k - 1];
				}
				table.names[table.count] = name;
				table.scores[table.count] = score;
				table.times[table.count] = recordId;
				if (droppedId != 0) {
					// Record ids 1 to 3 are refused with IllegalArgumentException before any
					// delete.
					if (droppedId == 1 || droppedId == 2 || droppedId == 3) {
						throw new IllegalArgumentException();
					}
					RecordStore store = null;
					try {
						// Delete errors are ignored, and the store is always closed in finally.
						store = RecordStore.openRecordStore("HighScores", true);
						store.deleteRecord(droppedId);
					} catch (RecordStoreException e) {
					} finally {
						try {
							if (store != null) {
								store.closeRecordStore();
							}
						} catch (Exception e) {
						}
					}
				}
				scores.currentScores.name = name;
				byte saved;
				if ((saved = SaveManager.saveHighScoreSlot(scores.currentScores, scores.level)) == 1) {
					loop.advance();
					return;
				}
				loop.setResult((int) saved);
				return;
			}
			loop.setResult(-3);
			return;
		}
		byte added;
		if ((added = SaveManager.insertHighScore(scores.level, scores.session)) == 1) {
			if ((added = scores.loadScores()) == 1) {
				loop.advance();
				return;
			}
			loop.setResult((int) added);
			return;
		}
		loop.setResult((int) added);
	}

	/**
	 * Loads the stored details for the selected high-score row into a new Profile and shows them
	 * as team stats or a named panel. The singlePlayer flag decides whether mode and team size
	 * come from the editor or from the score manager.
	 */
	public final void showScoreDetails() {
		ScoreManager scores = this.scoreManager;
		EventLoop loop = eventLoop;
		ScoreTable table = scores.getScores(scores.level);
		int recordId = table.times[scores.selectedIndex];
		String name = table.names[scores.selectedIndex];
		Profile record = new Profile();
		record.rating = AudioSettings.mapIndexToCode(scores.level);
		if (scores.singlePlayer) {
			byte result;
			if ((result = SaveManager.saveHighScore(record, recordId, Screen.getInstance().editor.multiplayer,
					Screen.getInstance().editor.selected.size)) == 1) {
				if (Screen.getInstance().editor.multiplayer) {
					scores.detailScreen.showStats(record);
				} else {
					scores.detailScreen.showPanel(name, record);
				}
				loop.advance();
				return;
			}
			loop.setResult((int) result);
			return;
		}
		byte result;
		if ((result = SaveManager.saveHighScore(record, recordId, scores.multiplayer, (byte) scores.playerCount)) == 1) {
			if (scores.multiplayer) {
				scores.detailScreen.showStats(record);
			} else {
				scores.detailScreen.showPanel(name, record);
			}
			loop.advance();
			return;
		}
		loop.setResult((int) result);
	}

	public static Display getDisplay() {
		return display;
	}

	/**
	 * Waits while the music browser is busy. Results 4 and 3 restore the browser's previous state.
	 * Result 5 returns to 102 (showing the selection or refreshing the library view) or goes to
	 * 108 depending on mode, then clears the pending task.
	 */
	private void handleSearchResult() {
		if (AppController.busy)
			return;
		byte last = eventLoop.consumeState();
		if (last >= 0)
			if (last == 4) {
				this.musicSelection.restoreState();
			} else if (last == 5) {
				switch (this.musicSelection.mode) {
				case 0:
					// The current state is used as the condition, so this matches whichever of 104
					// or 114 is active.
					if (advanceStateIf((short) 102, state))
						setCanvas(this.musicSelection.display);
					break;
				case 1:
					if (advanceStateIf((short) 102, state))
						this.musicSelection.musicLibraryScreen.refreshView();
					break;
				case 2:
					advanceStateIf((short) 108, state);
				}

				this.musicSelection.clearPending();
			} else if (last == 3) {
				this.musicSelection.restoreState();
			}
	}

	/**
	 * End of media or a stop releases and clears the player, so isThemePlaying reports false.
	 * Losing the audio device stops it the same way.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (player == themePlayer)
			if ((event == "stoppedAtTime") || (event == "endOfMedia")) {
				themePlayer.removePlayerListener(this);
				themePlayer.deallocate();
				themePlayer.close();
				themePlayer = null;
			} else if (event == "deviceUnavailable") {
				themePlayer.removePlayerListener(this);
				stopThemeMusic();
			}
	}

	public final void commandAction(Command c, Displayable d) {
		// Commands are ignored except in state 3, reached after the load-failure alert.
		if (state == 3)
			midlet.quit();
	}

	/**
	 * Changes volume only on a playing theme: it stops, sets the level, restores the media time
	 * and restarts. Level 0 gives 20, 1 gives 60, 2 gives 100, any other gives 0. A MediaException
	 * is ignored.
	 */
	public static void setThemeVolume(byte level) {
		try {
			if ((themePlayer != null) && (themePlayer.getState() == Player.STARTED)) {
				long mediaTime = themePlayer.getMediaTime();
				themePlayer.stop();
				VolumeControl vc = (VolumeControl) themePlayer.getControl("VolumeControl");
				if (vc != null) {
					AudioSettings.getInstance();
					int newLevel = 0;
					switch (level) {
					case 0:
						newLevel = 20;
						break;
					case 1:
						newLevel = 60;
						break;
					case 2:
						newLevel = 100;
					}
					vc.setLevel(newLevel);
				}
				themePlayer.setMediaTime(mediaTime);
				themePlayer.start();
			}
		} catch (MediaException localMediaException) {
		}
	}

	/**
	 * Drops the references to the loading, help, settings and game objects, stopping the memory
	 * game clock first, then asks for garbage collection.
	 */
	private void releaseScreens() {

		this.loadingScreen = null;
		this.helpScreen = null;

		AudioSettings.getInstance().settingsScreen = null;

		if (this.saveScreen.memoryGame != null) {
			if (this.saveScreen.memoryGame.clock != null) {
				this.saveScreen.memoryGame.clock.stopTimer();
				this.saveScreen.memoryGame.clock = null;
			}
			if (this.saveScreen.memoryGame != null) {
				this.saveScreen.memoryGame.releaseTimer();
				this.saveScreen.memoryGame.releaseLayout();
				this.saveScreen.memoryGame.clearBoardRef();
			}
			this.saveScreen.memoryGame = null;
		}
		this.saveScreen.quiz = null;
		this.saveScreen.songList = null;
		this.saveScreen.scoreManager = null;
		if (this.saveScreen.savedGame != null) {
			this.saveScreen.savedGame = null;
		}
		System.gc();
	}

	/**
	 * Result 1 advances; any other result is passed on.
	 */
	public final void loadTeams() {
		PlaylistEditor editor = this.playlistEditor;
		EventLoop loop = eventLoop;
		SaveManager.getInstance();
		byte result;
		if ((result = SaveManager.loadTeams(editor)) == 1) {
			loop.advance();
			return;
		}
		loop.setResult((int) result);
	}

	public final void saveSelectedTeam() {
		PlaylistEditor editor = this.playlistEditor;
		EventLoop loop = eventLoop;
		SaveManager.getInstance();
		// Example: with 3 teams saved, a new team fills a 4-entry array and becomes selection 3.
		// An edit replaces its entry in place.
		editor.selected.createdAt = System.currentTimeMillis();
		byte result;
		if (editor.selectedIndex < 0) {
			result = SaveManager.addTeam(editor.selected, editor, false);
		} else {
			result = SaveManager.addTeam(editor.selected, editor, true);
		}
		// On -4 the last player is removed from the team and kept as pendingPlayer, and the
		// selection moves to the last entry.
		if (result == -4) {
			editor.pendingPlayer = Slot.create(editor.selected.slots[editor.selected.size - 1].label);
			editor.selected.size--;
			ItemEditor.selectedIndex = editor.entries.length - 1;
			loop.setResult((int) result);
		} else if (result == 1) {
			if (PlaylistEditor.instance.selectedIndex < 0) {
				Playlist added = PlaylistEditor.instance.selected;
				Playlist[] playlists = new Playlist[editor.entries.length + 1];
				System.arraycopy(editor.entries, 0, playlists, 0, editor.entries.length);
				playlists[playlists.length - 1] = added;
				editor.entries = playlists;
				ItemEditor.selectedIndex = PlaylistEditor.instance.entries.length - 1;
			} else {
				editor.entries[PlaylistEditor.instance.selectedIndex] = PlaylistEditor.instance.selected;
				ItemEditor.selectedIndex = PlaylistEditor.instance.selectedIndex;
			}
		}
		// Completion is reported only for 1. Any other result fails, -4 already above.
		if (result == 1) {
			loop.advance();
		} else if (result != -4) {
			loop.setResult((int) result);
		}
		// The edit index is reset to -1 whatever the result.
		editor.selectedIndex = -1;
	}

	public final void removeTeam() {
		PlaylistEditor editor = this.playlistEditor;
		EventLoop loop = eventLoop;
		byte result = 1;
		// Only a positive id is deleted; otherwise the call succeeds with nothing removed. The id
		// is reset to -1 either way.
		if (editor.deleteId > 0) {
			result = SaveManager.deleteTeam(editor.deleteId);
		}
		editor.deleteId = -1;
		if (result == 1) {
			loop.advance();
			return;
		}
		loop.setResult((int) result);
	}

	public static boolean isThemeFailed() {
		return themeFailed;
	}

	/**
	 * Checks only that a player exists, so a paused or prefetched theme also counts.
	 */
	public static boolean isThemePlaying() {
		if (themePlayer == null)
			return false;
		return true;
	}

	public static void showGameScreen() {
		display.setCurrent(canvas);
	}

	/**
	 * Shows a component and tracks which one was shown before it. An overlay (AlertPanelListener)
	 * sets overlayVisible, and an AlertView is handed the previous component as its listener.
	 * previousCanvas receives onHide and the new component receives onShow.
	 */
	public static void setCanvas(Component s) {
		// Example: menu then alert sets previous to menu. Alert then game keeps previous as menu
		// because the alert is an overlay, so menu receives onHide again.
		if (!(currentCanvas instanceof AlertPanelListener))
			previousCanvas = currentCanvas;
		if (s instanceof AlertPanelListener) {
			MainCanvas.overlayVisible = true;

			if ((s instanceof AlertView)) {
				((AlertView) s)
						.setListener(previousCanvas);
			}
		} else {
			MainCanvas.overlayVisible = false;
		}
		currentCanvas = s;
		if (previousCanvas != null) {
			previousCanvas.onHide();
		}
		currentCanvas.onShow();
	}

	/**
	 * True only when the canvas exists and reports pointer events.
	 */
	public static boolean hasPointerScreen() {
		if ((canvas != null)
				&& (canvas.hasPointerEvents())) {
			return true;
		}
		return false;
	}

	// propagates checked exceptions unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable goes out unchanged. The RuntimeException
		// return type only lets callers write throw rethrow(e); the method never returns.
		throw (T) thrown;
	}

	static {
		// The JSR-75 tones directory from fileconn.dir.tones is the base for both tone folders.
		String str = System.getProperty("fileconn.dir.tones");
		RINGTONES_DIR = str + "predefringtones/";

		ALERT_TONES_DIR = str + "predefalerttones/";
	}
}
