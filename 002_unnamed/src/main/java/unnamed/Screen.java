package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public final class Screen implements ItemChosenListener, FileSystemListener {
	public ScoreManager scoreManager;
	public MusicLibrary trackList;
	private static Screen instance;
	public StatsRecord quizProgress = null;
	public QuizController quiz;
	public MainController songList;
	public HomeScreen homeScreen;
	public PlaylistEditor editor;
	public MemoryGame memoryGame;
	public Profile report;
	public ByteSettings state;
	public SaveData savedGame = null;
	public long startTime;

	private AlertView alert;
	private OptionItem okItem;
	private ItemGroup alertGroup;

	private Screen() {
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new Screen();
		}

		return instance;
	}

	public final void checkTimeout() {
		// In a team game, stages 1 and 3 never time out here.
		if ((this.state.stage == 1 || this.state.stage == 3) && this.editor.multiplayer) {
			return;
		}

		// The 3000 ms window is measured from startTime, which startConnecting sets on entering
		// stage 3; a stale startTime fires the timeout at once.
		if (this.elapsedMillis() > 3000L) {
			this.handleTimeout();
		}

	}

	/**
	 * Rounds up to whole seconds: 1 ms elapsed gives 2999/1000+1 = 3, 2001 ms gives 1; past 3000
	 * ms the result drops to 0 or below.
	 */
	public final int remainingSeconds() {
		return (int) ((3000L - this.elapsedMillis()) / 1000L + 1L);
	}

	public final void advanceState() {
		if (AppController2.state != 202) {
			return;
		}

		// The stage switch runs only if the state moves from 202 to 404; a failed transition
		// does nothing.
		if (AppController2.advanceStateIf((short) 404, (short) 202)) {
			switch (this.state.stage) {
			case 1:
				if (this.quiz.phase == 7 || this.quiz.phase == 4) {
					this.quiz.showQuestion();
					return;
				}

				if (this.quiz.phase == 2) {
					this.quiz.finish();
				} else if (this.quiz.index >= this.trackList.capacity) {
					this.quiz.finish();
				} else {
					this.quiz.fetchNext();
				}

				return;
			case 2:
				AppController2.setCanvas(this.songList.mainScreen);
				break;
			case 3:
				if (this.memoryGame.getStage() == 0) {
					this.memoryGame.endRound();
					return;
				}

				this.memoryGame.begin();
				this.memoryGame.restoreProgress(this.savedGame);
			}

		}
	}

	public final void handleTimeout() {
		if (AppController2.state == 403) {
			AppController2.advanceStateIf((short) 404, (short) 403);
		}

		switch (this.state.stage) {
		case 1:
			this.quiz.startPlayback();
			break;
		case 2:
			AppController2.setCanvas(this.songList.mainScreen);
			break;
		case 3:
			this.memoryGame.pause();
		}

	}

	public final byte runChecks() {
		byte difficulty = this.state.difficulty;
		SaveManager.getInstance();
		byte saveResult;
		// Each save step runs only if the one before returned a positive code; the first
		// non-positive code is returned and later steps are skipped.
		if ((saveResult = SaveManager.saveSession(this.state)) > 0) {
			if (this.editor.multiplayer) {
				// In a team game the stored difficulty moves into teamDifficulty; otherwise stage is
				// cleared so the saved session reads as inactive.
				this.state.teamStage = 0;
				this.state.teamDifficulty = difficulty;
			} else {
				this.state.stage = 0;
				this.state.difficulty = difficulty;
			}

			SaveManager.getInstance();
			if ((saveResult = SaveManager.updateSessionState(this.state)) > 0) {
				SaveManager.getInstance();
				if ((saveResult = SaveManager.saveSessionHeader(this.state)) > 0) {
					this.homeScreen.buildMenuItems();
				}
			}
		}

		return saveResult;
	}

	public final byte getConnectionState() {
		byte code = 0;
		// Codes: 1 stage and teamStage set, 2 stage only, 3 teamStage only, 0 neither; a negative
		// field leaves 0.
		if (this.state.stage > 0 && this.state.teamStage > 0) {
			code = 1;
		}

		if (this.state.stage > 0 && this.state.teamStage == 0) {
			code = 2;
		}

		if (this.state.stage == 0 && this.state.teamStage > 0) {
			code = 3;
		}

		return code;
	}

	private long elapsedMillis() {
		return System.currentTimeMillis() - this.startTime;
	}

	public final byte getStatusCode() {
		byte code;
		if (!this.editor.multiplayer) {
			AudioSettings.getInstance();
			return AudioSettings.mapIndexToCode(this.state.difficulty);
		} else {
			AudioSettings.getInstance();
			// Levels 2 to 4 map to 6, 9 and 12; any other level gives 0.
			switch (this.editor.selected.size) {
			case 2:
				code = 6;
				break;
			case 3:
				code = 9;
				break;
			case 4:
				code = 12;
				break;
			default:
				code = 0;
			}

			return code;
		}
	}

	public final void startConnecting() {
		MainCanvas.setKeyDebounce(0L);
		switch (this.state.stage) {
		case 1:
			this.report = new Profile();
			// The quiz result is captured before songList is replaced, so the next stage can read
			// it.
			this.report.level = this.quiz.correctCount;
			this.report.baseValue = this.quiz.score;
			this.report.rating = this.quiz.host.getStatusCode();
			this.state.stage = 2;
			this.songList = new MainController(this);
			this.songList.refresh();
			AppController2.setCanvas(this.songList.mainScreen);
			break;
		case 2:
			this.songList = null;
			this.state.stage = 3;
			this.memoryGame.begin();
			// Restarts the timeout window used by checkTimeout for stage 3.
			this.startTime = System.currentTimeMillis();
			if (AppController2.state == 404) {
				AppController2.advanceStateIf((short) 403, (short) 404);
			}
		}

	}

	public final void reset() {
		this.memoryGame.releasePlayer();
		this.quiz.nextRound();
	}

	public final void rootChanged(int reason, String rootName) {
		// Reacts only to ROOT_REMOVED of the browsed root while a session is active in state 403 or
		// 404.
		if ((AppController2.state == 404 || AppController2.state == 403) && this.state.stage != 0
				&& rootName.equalsIgnoreCase(FileBrowser.rootPath) && reason == ROOT_REMOVED) {
			this.okItem = new OptionItem(StringTable.getString(64));
			this.alertGroup = new ItemGroup();
			this.alertGroup.addItem(this.okItem);
			this.alertGroup.listener = this;
			this.alert = new AlertView(StringTable.getString(81), (byte) 2);
			this.alert.setModel(this.alertGroup);
			AppController2.setCanvas(this.alert);
		}
	}

	public final void onCommand(OptionItem source, ItemGroup sourceGroup) {
		if (source == this.okItem) {
			// Unregisters first so further root events cannot stack another alert during recovery.
			FileSystemRegistry.removeFileSystemListener(this);
			switch (this.state.stage) {
			case 1:
				this.quiz.handleError();
				break;
			case 2:
				this.songList.goBack();
				break;
			case 3:
				this.memoryGame.onRestart();
			}

		}
	}

	public final void shutdown() {
		if (this.memoryGame != null) {
			this.memoryGame.releasePlayer();
		}
	}
}
