/*
 * Keeps one lazily created object that holds three score tables, chosen by index 0 to 2, and moves
 * between the score-related screens. loadScores clears or creates the tables. If the matching
 * record store is missing it creates one, otherwise it loads from it, choosing the multiplayer or
 * single-player store. Most screen switches run only when AppController2.advanceStateIf returns
 * true. isHighScore sets currentScores, which startSession and showMessage later read.
 * startSession and startMultiplayer store the session and decide which caption showMessage builds.
 */
package unnamed;

public final class ScoreManager {
    public static ScoreManager instance;
    private AudioSettings config;

    public MenuScreen tablesScreen;
    public DetailScreen detailScreen;
    public boolean multiplayer;
    public int playerCount;
    public ChoiceScreen listView;
    public NameEntryScreen nameEntry;
    public byte level;
    public boolean singlePlayer;
    public ScoreTable localScores;
    public ScoreTable scoresSecond;
    public ScoreTable scoresThird;
    public ScoreTable currentScores;
    public int selectedIndex;
    public Profile session;

    /**
     * Set false by startSession and true by startMultiplayer; when true, showMessage uses the
     * player-count caption and recomputes the highlighted row.
     */
    private boolean roundMessage = false;

    /**
     * singlePlayer starts true, so loadScores takes mode and player count from the editor until
     * something clears the flag.
     */
    private ScoreManager() {
        config = AudioSettings.getInstance();
        detailScreen = new DetailScreen(this);
        listView = new ChoiceScreen(this);
        localScores = new ScoreTable();
        scoresSecond = new ScoreTable();
        scoresThird = new ScoreTable();
        SaveManager.getInstance();
        singlePlayer = true;
    }

    public static ScoreManager getInstance() {
        if (instance == null) {
            instance = new ScoreManager();
        }
        return instance;
    }

    /**
     * Existing tables are reset rather than replaced, so screens that already hold these
     * ScoreTable references see the reloaded data.
     */
    public final byte loadScores() {
        byte result = 0;
        if (localScores == null) {
            localScores = new ScoreTable();
            scoresSecond = new ScoreTable();
            scoresThird = new ScoreTable();
        } else {
            localScores.reset();
            scoresSecond.reset();
            scoresThird.reset();
        }

        // When singlePlayer is set, mode and player count come from the team editor instead of
        // this object's own fields.
        if (!instance.singlePlayer) {
            if (multiplayer) {
                // The record store name selects the mode: a missing store is created by saving the
                // freshly reset tables, so a first run returns whatever saveHighScores reports.
                if (!SaveManager.hasRecordStore("highscoreMP_2Player")) {
                    // Create and initialize RecordStore if not found
                    result = SaveManager.saveHighScores(localScores, scoresSecond, scoresThird, true);
                } else {
                    result = SaveManager.loadHighScoreTables(localScores, scoresSecond, scoresThird,
                            multiplayer, playerCount, this);
                }
            } else {
                if (!SaveManager.hasRecordStore("HighScores")) {
                    // Create and initialize RecordStore if not found
                    result = SaveManager.saveHighScores(localScores, scoresSecond, scoresThird, false);
                } else {
                    // Single-player loads always pass a player count of 0, while the multiplayer
                    // branches pass a real count.
                    result = SaveManager.loadHighScoreTables(localScores,
                            scoresSecond, scoresThird, multiplayer, 0, this);
                }
            }
        } else {
            if (Screen.getInstance().editor.multiplayer) {
                if (!SaveManager.hasRecordStore("highscoreMP_2Player")) {
                    // Create and initialize RecordStore if not found
                    result = SaveManager.saveHighScores(localScores, scoresSecond, scoresThird, true);
                } else {
                    // The player count here is the size of the editor's current selection rather
                    // than the playerCount field.
                    result = SaveManager.loadHighScoreTables(localScores,
                            scoresSecond, scoresThird, Screen.getInstance().editor.multiplayer,
                            Screen.getInstance().editor.selected.size, this);
                }
            } else {
                if (!SaveManager.hasRecordStore("HighScores")) {
                    // Create and initialize RecordStore if not found
                    result = SaveManager.saveHighScores(localScores, scoresSecond, scoresThird, false);
                } else {
                    result = SaveManager.loadHighScoreTables(localScores,
                            scoresSecond, scoresThird, Screen.getInstance().editor.multiplayer, 0, this);
                }
            }
        }

        return result;
    }

    /**
     * Only a score strictly above the fifth entry qualifies. For example, with scores[4] at 120, a
     * score of 121 returns true and 120 returns false. A difficulty outside 0 to 2 makes getScores
     * return null, so the index access throws.
     */
    public final boolean isHighScore(int score, int difficulty) {
        currentScores = getScores(difficulty);
        if (score > currentScores.scores[4]) {
            return true;
        }

        return false;
    }

    public final void refreshScreens() {
        listView.onBack();
    }

    public final void showTables() {
        if (AppController2.advanceStateIf((short)443, (short)442)) {
            if (tablesScreen == null) {
                tablesScreen = new MenuScreen(this);
            }
            // The table screen opens on the difficulty stored in the audio settings.
            tablesScreen.setMenu(localScores, scoresSecond, scoresThird, config.settings.difficulty);
            AppController2.setCanvas(tablesScreen);
        }
    }

    public final void showMessage() {
        String caption = null;
        ItemSelectionScreen ci = new ItemSelectionScreen(this);

        if (roundMessage) {
            caption = StringTable.getString(16, new String[] {
                String.valueOf(playerCount) });
            // Maps the save position to a row in the five-entry table. For example, insertIndex 7
            // gives (7-1)%5 = 1. An insertIndex of 0 gives -1, because Java's remainder keeps the
            // sign of the dividend.
            currentScores.count = (SaveManager.insertIndex -1) % 5;
        } else {
            // A level outside 0 to 2 leaves caption null.
            switch(level) {
                case 0:
                    caption = StringTable.getString(39);
                    break;
                case 1:
                    caption = StringTable.getString(67);
                    break;
                case 2:
                    caption = StringTable.getString(111);
                    break;                    
            }
        }

        // In the non-round case, count keeps whatever value currentScores already held.
        ci.setOptions(caption, currentScores.names,
                currentScores.scores, currentScores.count);
        AppController2.setCanvas(ci);
    }

    public final void showNameEntry() {
        if (AppController2.advanceStateIf((short)443, (short)449)) {
            AppController2.setCanvas(detailScreen);
        }
    }

    public final void showDetailsError() {
        // tablesScreen is not created here, so showTables or showLoadError must have run first.
        if (AppController2.advanceStateIf((short)443, (short)448))
            tablesScreen.showLoadError();
    }

    /**
     * Unlike showDetailsError, this creates the table screen on demand and does not check the
     * state first.
     */
    public final void showLoadError() {
        if (tablesScreen == null) {
            tablesScreen = new MenuScreen(this);
        }
        tablesScreen.showLoadError();      
    }

    /**
     * The high-score path pre-fills name entry from currentScores, so isHighScore must have run
     * first to set it. The other path shows details with an empty first argument.
     */
    public final void startSession(Profile s,
            byte level, boolean highScore, final String title, String message) {
        this.level = level;
        session = s;
        roundMessage = false;

        if (highScore) {
            nameEntry = new NameEntryScreen();
            nameEntry.showEntry(currentScores.name,
                    session.bonusA);
        } else {
            detailScreen.showDetails("", session, false, title, message);
            AppController2.setCanvas(detailScreen);
        }
    }

    public final void startMultiplayer(Profile s, boolean highScore, final String title,
            String message, byte playerId) {
        // The player id goes into level, but showMessage ignores level because roundMessage is set
        // to true here.
        level = playerId;
        session = s;
        roundMessage = true;

        if (highScore) {
            nameEntry = new NameEntryScreen();
            nameEntry.showEntry(s.title, session.bonusA);
        } else {
            detailScreen.showSummary(session, title, message);
            AppController2.setCanvas(detailScreen);
        }
    }

    public static void checkConnection() {
        // Falls back to state 403 when the switch to 404 is refused
        if (!NameEntryScreen.isDialogOpen()) {
            if (!AppController2.advanceStateIf((short)444, (short) 404)) {
                AppController2.advanceStateIf((short)444, (short) 403);
            }
        } else {
            if (!AppController2.advanceStateIf((short)450, (short) 404)) {
                AppController2.advanceStateIf((short)450, (short) 403);
            }
        }
    }

    /**
     * Any id other than 0, 1 or 2 returns null.
     */
    public final ScoreTable getScores(int id) {
        ScoreTable list = null;
        switch(id) {
            case 0:
                list = localScores;
                break;
            case 1:
                list = scoresSecond;
                break;
            case 2:
                list = scoresThird;
                break;
        }
        return list;
    }
}
