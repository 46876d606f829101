package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

public final class Screen implements ItemChosenListener, FileSystemListener {
	public ScoreManager recorder;
	public MusicLibrary settings;
	private static Screen instance;
	public StatsRecord handler = null;
	public QuizController session;
	public MainController fetcher;
	public HomeScreen logger;
	public PlaylistEditor device;
	public MemoryGame task;
	public Profile snapshot;
	public ByteSettings state;
	public SaveData fallback = null;
	public long startTime;

	private AlertView request;
	private OptionItem rootRecord;
	private ItemGroup rootLoader;

	private Screen() {
	}

	public static Screen getInstance() {
		if (instance == null) {
			instance = new Screen();
		}

		return instance;
	}

	public final void checkTimeout() {
		// With the device loaded, directions 1 and 3 never time out here.
		if ((this.state.stage == 1 || this.state.stage == 3) && this.device.loaded) {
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
				if (this.session.phase == 7 || this.session.phase == 4) {
					this.session.showQuestion();
					return;
				}

				if (this.session.phase == 2) {
					this.session.finish();
				} else if (this.session.index >= this.settings.capacity) {
					this.session.finish();
				} else {
					this.session.fetchNext();
				}

				return;
			case 2:
				AppController2.setCanvas(this.fetcher.mainScreen);
				break;
			case 3:
				if (this.task.getStage() == 0) {
					this.task.endRound();
					return;
				}

				this.task.begin();
				this.task.restoreProgress(this.fallback);
			}

		}
	}

	public final void handleTimeout() {
		if (AppController2.state == 403) {
			AppController2.advanceStateIf((short) 404, (short) 403);
		}

		switch (this.state.stage) {
		case 1:
			this.session.startPlayback();
			break;
		case 2:
			AppController2.setCanvas(this.fetcher.mainScreen);
			break;
		case 3:
			this.task.pause();
		}

	}

	public final byte runChecks() {
		byte difficulty = this.state.difficulty;
		SaveManager.getInstance();
		byte saveResult;
		// Each save step runs only if the one before returned a positive code; the first
		// non-positive code is returned and later steps are skipped.
		if ((saveResult = SaveManager.saveSession(this.state)) > 0) {
			if (this.device.loaded) {
				// When loaded, the stored difficulty moves into teamDifficulty; otherwise stage is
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
					this.logger.buildMenuItems();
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
		if (!this.device.loaded) {
			AudioSettings.getInstance();
			return AudioSettings.mapIndexToCode(this.state.difficulty);
		} else {
			AudioSettings.getInstance();
			// Levels 2 to 4 map to 6, 9 and 12; any other level gives 0.
			switch (this.device.selected.size) {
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
			this.snapshot = new Profile();
			Profile profile = this.snapshot;
			QuizController quiz = this.session;
			// The quiz result is captured before fetcher is replaced, so the next stage can read
			// it.
			profile.level = this.session.correctCount;
			this.snapshot.baseValue = this.session.score;
			this.snapshot.rating = quiz.host.getStatusCode();
			this.state.stage = 2;
			this.fetcher = new MainController(this);
			this.fetcher.refresh();
			AppController2.setCanvas(this.fetcher.mainScreen);
			break;
		case 2:
			this.fetcher = null;
			this.state.stage = 3;
			this.task.begin();
			// Restarts the timeout window used by checkTimeout for stage 3.
			this.startTime = System.currentTimeMillis();
			if (AppController2.state == 404) {
				AppController2.advanceStateIf((short) 403, (short) 404);
			}
		}

	}

	public final void reset() {
		this.task.releasePlayer();
		this.session.nextRound();
	}

	public final void rootChanged(int reason, String rootName) {
		// Reacts only to reason 1 on the browsed root while a session is active in state 403 or
		// 404.
		if ((AppController2.state == 404 || AppController2.state == 403) && this.state.stage != 0
				&& rootName.equalsIgnoreCase(FileBrowser.rootPath) && reason == 1) {
			OptionItem option = new OptionItem(StringTable.getString(64));
			this.rootRecord = option;
			this.rootLoader = new ItemGroup();
			this.rootLoader.addItem(this.rootRecord);
			this.rootLoader.listener = this;
			AlertView alert = new AlertView(StringTable.getString(81), (byte) 2);
			this.request = alert;
			this.request.setModel(this.rootLoader);
			AppController2.setCanvas(this.request);
		}
	}

	public final void onCommand(OptionItem source, ItemGroup sourceGroup) {
		if (source == this.rootRecord) {
			// Unregisters first so further root events cannot stack another alert during recovery.
			FileSystemRegistry.removeFileSystemListener(this);
			switch (this.state.stage) {
			case 1:
				this.session.handleError();
				break;
			case 2:
				this.fetcher.goBack();
				break;
			case 3:
				this.task.onRestart();
			}

		}
	}

	public final void shutdown() {
		if (this.task != null) {
			this.task.releasePlayer();
		}
	}
}
