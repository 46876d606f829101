package unnamed;

import javax.microedition.io.file.FileSystemListener;

/**
 * Controller of the music selection before a game: the "Select music" menu (My music / All folders
 * / Previous tracks), the folder browser and the song searches. It holds the tracks collected for
 * the next game and moves the state machine through the selection states.
 */
public final class AppController implements FileSystemListener {
    /** True while the stop-search prompt is up; search results wait meanwhile. */
    public static boolean busy;
    private static AppController instance;
    public int actionIndex;
    public MediaBrowser musicLibraryScreen;
    public PairIconPanel progress;
    public MusicLibrary trackList;
    public Options completion;
    public boolean hasPreviousTracks;
    public AudioSettings settings;
    public HomeScreen2 display;
    public SoundScanner scanner;
    public SoundScanner pendingTask;
    public byte lastError;
    /** Where a failed search returns: 0 the menu, 1 the browser, 2 the search message. */
    public int mode;
    /** The mode a search started from. */
    public int phase;
    /** Track count when Cancel was pressed during a search. */
    public int offset;
    /** Track count a cancelled search goes back to. */
    public int cursor;
    /** Track count when the search started. */
    public int savedPosition;
    /** Wait screen while the browser is (re)loaded. */
    public Component notifier;

    private AppController() {
        settings = AudioSettings.getInstance();
        progress = new PairIconPanel();
        display = new HomeScreen2(this);
        notifier = new IntroScreen();
    }

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * The tracks saved as "Previous" for this level (or for the team size in multiplayer), null
     * when none could be read.
     */
    public final MusicLibrary loadTrackList(byte level, boolean mp) {
        int capacity;
        if (mp) {
            // Three tracks for each entry of the selection: a size of 2 gives room for 6.
            capacity = PlaylistEditor.instance.selected.size * 3;
        } else {
            capacity = AudioSettings.mapIndexToCode(level);
        }
        MusicLibrary library = new MusicLibrary(capacity, progress);
        // Called only for its effect; the returned instance is unused.
        SaveManager.getInstance();
        // Any result other than 1 counts as failure and yields null.
        if (SaveManager.loadPlaylistEntry(library, level, mp) != 1) {
            return null;
        }
        return library;
    }

    public final void start() {
        mode = 0;
        AppController2.setCanvas(display);
    }

    public final void resume() {
        mode = 1;
        musicLibraryScreen.refreshView();
    }

    public final void restart() {
        mode = 1;
        musicLibraryScreen.refreshView();
    }

    public final void rebuild() {
        musicLibraryScreen.showIfAllowed();
    }

    public final void refresh() {
        display.showStatus(StringTable.get(24) + " " + trackList.trackCount);
    }

    public final void browse() {
        display.showMessage(StringTable.get(62));
    }

    public final void showError() {
        display.showMessage(EventLoop.getStatusMessage());
    }

    public final void showMessage(String text) {
        display.showMessage(text);
    }

    public final byte currentStatus() {
        return musicLibraryScreen.getStatus();
    }

    /**
     * After a search: a full list goes on to the game (58); a cancelled search goes back to the
     * screen it started from, with the tracks it had then.
     */
    public final void restoreState() {
        pendingTask = null;
        // A list that reached capacity goes on to the game, even when the search was cancelled.
        if (trackList.trackCount >= trackList.capacity) {
            // The current state is passed as the expected one, so this moves to 58 from whatever
            // state the search is in.
            AppController2.advanceStateIf((short) 58, AppController2.state);
            return;
        }
        // Tracks found after the search started, or after Cancel was pressed, are dropped.
        trackList.setTrackCount(cursor);
        progress.setOnCount(trackList.trackCount);
        // A screen is shown only when the move back to 102 actually took place.
        if (AppController2.advanceStateIf((short) 102, AppController2.state)) {
            // Mode 1 returns to the browser; every other mode shows the menu screen.
            if (mode == 1) {
                musicLibraryScreen.refreshView();
            } else {
                AppController2.setCanvas(display);
            }
        }
    }

    public final void clearPending() {
        pendingTask = null;
    }

    /**
     * A "Select music" entry: 0 searches the phone, 1 opens the folder browser, 2 takes the
     * previous tracks of this level.
     */
    public final void handleKey(int index) {
        switch (index) {
        case 0:
            startSearch(0, (short) 103);
            break;
        case 1:
            // The wait screen goes up before the state change that loads the browser.
            AppController2.setCanvas(notifier);
            AppController2.advanceStateIf((short) 137, (short) 102);
            break;
        case 2:
            // With no previous tracks saved, this entry does nothing.
            if (hasPreviousTracks) {
                AppController2.advanceStateIf((short) 123, (short) 102);
            }
            break;
        default:
            break;
        }
    }

    private void startSearch(int from, short searchState) {
        // Searches start only from the selection state 102; from any other state the request is
        // ignored.
        if (AppController2.state != 102) {
            return;
        }
        // Both counts start at the current one, so a search cancelled before finding anything
        // restores the same list.
        savedPosition = trackList.trackCount;
        cursor = savedPosition;
        phase = from;
        mode = 2;
        display.showQueue();
        AppController2.advanceStateIf(searchState, (short) 102);
    }

    public final void saveState() {
        if (musicLibraryScreen != null) {
            musicLibraryScreen.persistFolders();
        }
    }

    public final void refreshBrowser() {
        AppController2.advanceStateIf((short) 120, (short) 102);
    }

    public final void showFolderInfo() {
        AppController2.advanceStateIf((short) 116, (short) 102);
    }

    /**
     * The screen argument is ignored.
     */
    public final void showScreen(int screen) {
        start();
    }

    public final void closeBrowser() {
        startSearch(1, (short) 113);
    }

    public final void rootChanged(int state, String rootName) {
        // Only a removed root is acted on; added roots are ignored.
        if (state == FileSystemListener.ROOT_REMOVED) {
            AppController2.advanceStateIf((short) 151, (short) 102);
        }
    }
}
