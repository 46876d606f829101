/*
 * Runs one background worker that polls the shared AppController2.state about every 100 ms and,
 * for each state listed in its switch, calls one action, mostly on the AppController2 it was
 * created with. getInstance builds the worker once and the constructor calls start(), so the loop
 * is running as soon as the first caller gets it. Each action runs only when transition((byte) 1)
 * returns true during that pass. The loop stops once state is -99 or lower, and getStatusMessage
 * turns the inherited result code into text for display.
 */
package unnamed;

public final class EventLoop extends StateThread
{
    private AppController2 target;
    
    private static EventLoop instance;
    
    private EventLoop(AppController2 target)
    {
        this.target = target;
        start();
    }
    
    /**
     * Synchronized so two threads cannot build two workers; the target passed on the first call is
     * kept and targets passed later are ignored.
     */
    public static synchronized EventLoop getInstance(AppController2 target)
    {
        if (instance == null) {
            instance = new EventLoop(target);
        }
        return instance;
    }

    /**
     * Text for the result code of a failed music search, shown in state 108.
     */
    public static String getStatusMessage()
    {
        // Any code not listed here, positive or negative, gets string 93.
        switch (getResultCode()) {
        case -6:
            return StringTable.get(65);
        case 103:
            return StringTable.get(48);
        case -5:
            return StringTable.get(113);
        case -4: {
            // For -4, string 60 is filled with two values, the current track count and then the
            // capacity of the track list.
            MusicLibrary tracks = AppController.getInstance().trackList;
            return StringTable.format(60, new String[] { String.valueOf(tracks.trackCount),
                    String.valueOf(tracks.capacity) });
        }
        case -1:
            return StringTable.get(92);
        case -2:
            return StringTable.get(88);
        default:
            return StringTable.get(93);
        }
    }

    public final void run()
    {
        // All cases are positive states, so a state at or below -99 matches nothing in the switch
        // and the pass ends before the loop exits.
        while (AppController2.state > -99) {
            try {
                Thread.sleep(100);
                // An interrupt during the sleep or the wait is swallowed, and the pass goes
                // straight on to the switch with whatever state is current.
                awaitState();
            } catch (InterruptedException e) {}
            // States with no case do nothing, and the loop simply polls again.
            switch (AppController2.state) {
            case 1:
                if (transition((byte) 1)) {
                    advance();
                }
                break;
            case 52:
                if (transition((byte) 1)) {
                    target.restoreSavedGame();
                }
                break;
            case 57:
                if (transition((byte) 1)) {
                    target.prepareMusicSelection();
                }
                break;
            case 59:
                if (transition((byte) 1)) {
                    target.savePreviousTracks();
                }
                break;
            case 104:
                if (transition((byte) 1)) {
                    target.searchMyMusic();
                }
                break;
            case 114:
                if (transition((byte) 1)) {
                    target.searchMarkedFolders();
                }
                break;
            case 117:
                if (transition((byte) 1)) {
                    target.readFolderInfo();
                }
                break;
            case 121:
                if (transition((byte) 1)) {
                    target.listFolder();
                }
                break;
            case 124:
                if (transition((byte) 1)) {
                    target.loadPreviousTracks();
                }
                break;
            case 136:
                if (transition((byte) 1)) {
                    target.saveFolderMarks();
                }
                break;
            case 138:
                if (transition((byte) 1)) {
                    target.openFolderBrowser();
                }
                break;
            case 401:
                if (transition((byte) 1)) {
                    target.startNewGame();
                }
                break;
            // 406 and 532 both lead to saveRecord, just as 445 and 524 both lead to
            // submitHighScore.
            case 406:
            case 532:
                if (transition((byte) 1)) {
                    target.saveRecord();
                }
                break;
            case 413:
                if (transition((byte) 1)) {
                    // This case calls a static method of AppController2 rather than the stored
                    // target.
                    AppController2.saveSettings();
                }
                break;
            case 441:
                if (transition((byte) 1)) {
                    target.loadHighScores();
                }
                break;
            case 445:
            case 524:
                if (transition((byte) 1)) {
                    target.submitHighScore();
                }
                break;
            case 447:
                if (transition((byte) 1)) {
                    target.showScoreDetails();
                }
                break;          
            case 459:
                if (transition((byte) 1)) {
                    target.loadTeams();
                }
                break;
            case 486:
                if (transition((byte) 1)) {
                    target.saveSelectedTeam();
                }
                break;
            case 494:
                if (transition((byte) 1)) {
                    target.removeTeam();
                }
                break;
            }
        }
    }
}
