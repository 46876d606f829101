/*
 * Drives a pair-matching game whose cards are the two five-second halves of audio clips. newGame
 * or restoreState fills a shuffled board, then onCardClick plays the first card's half and
 * compares it with the second card. Each match lowers stage until endRound or finishGame builds a
 * Profile for ScoreManager. In a team game advanceRound rotates turns through the selected
 * playlist's slots. clock is a PlaybackTimer created once by begin, so methods that dereference it
 * without a null check need begin to have run.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.StopTimeControl;

/**
 * Runs one memory round: cards are shuffled positions, each pair being the two halves of one audio
 * clip. The playlist branch (editor.multiplayer) keeps per-slot results in layout instead of
 * score/misses.
 */
public final class MemoryGame {
    /**
     * begin sets 0, pause and markStopped set 1, playPair sets 2, onAction moves 2 to 3, a match
     * sets 5, and playback failures set 4 or 6; onBack, onAction and SessionTimerTask branch on
     * it.
     */
    public int state;
    
    private AudioSettings settings;
    private Screen owner;
    public PlaylistEditor editor;
    private GameScreen board;
    /**
     * A permutation of board positions; entries 2p and 2p+1 are the two positions holding pair p,
     * which playPair relies on.
     */
    private byte[] cardOrder;
    /**
     * Indexed by board position: [0] is the clip index into paths, titles and durations, or -1
     * once matched; [1] is 1 or 2 for the clip half.
     */
    public int[][] cardPairs;
    private long elapsedMs;
    private int limit;
    private Player player;
    /**
     * True from a first card's playback until the second card is compared or a playback failure
     * clears it.
     */
    private boolean busy;
    private int moves;
    private int misses;
    private int level;
    public int score;
    private String[] paths;
    private String[] titles;
    private long[] durations;
    private byte difficulty;
    private byte rows;
    private byte cols;
    public int timeLimit;
    /**
     * Slot whose turn it is in a team game; advanceRound steps it and wraps it to 0.
     */
    private byte currentIndex;
    /**
     * Selects which of a slot's three cells a match is counted into; it runs 0, 1, 2 and back to
     * 0.
     */
    private int cycle;
    /**
     * Pairs still unmatched; each match lowers it, and 0 ends the game in pause and advanceRound.
     */
    private int stage;
    public String currentTitle;
    public PlaybackTimer clock;
    private Timer timer;
    
    /**
     * Board position of the first card of the current attempt.
     */
    private int pendingIndex;
    private boolean vibrateOnMiss;
    private int roundLimit;
    private int margin;
    
    /**
     * In single play it gathers bonus per match plus fillReport's time term; in a team game
     * fillReport rebuilds it from slot totals. It ends up in the report's extraValue.
     */
    private int penalty;
    
    private Playlist layout;
    private static String timeFormat;
    /**
     * Shared by formatMinutes and formatSeconds, so each call clears it before use.
     */
    private StringBuffer timeBuffer;
    public boolean paused;
    public boolean finished;
    
    private int clockStep;
    private int penaltyStep;
    private int bonus;
    private boolean started;
    
    static {
    // Loaded once for all instances; formatTime replaces its mm/MM and ss/SS tokens.
    timeFormat = StringTable.get(102);
    };
    
    public MemoryGame(Screen w) {
        timeBuffer = new StringBuffer();
        owner = w;
        settings = AudioSettings.getInstance();
        editor = owner.editor;
        vibrateOnMiss = settings.settings.vibrate;
        board = new GameScreen(this);
    }
    
    /**
     * Sets up a fresh board. In a single-player game the grid and timing come from setDifficulty,
     * otherwise from applyLevel using the selected playlist's size.
     */
    public final void newGame() {
        int nSize;
        busy = false;
        MusicLibrary settings = owner.trackList;
        paths = settings.getPaths();
        titles = settings.getTitles();
        durations = settings.getDurations();
        stage = settings.capacity;
        // Read before the branch because both setDifficulty and applyLevel take it.
        difficulty = AudioSettings.getInstance().settings.difficulty;
        if (!owner.editor.multiplayer) {
            setDifficulty(difficulty);
        } else {
            // With startOver true this also replaces the capacity just stored in stage by the
            // grid's pair count, e.g. size 3 gives 3x6 = 18 cards and stage 9.
            applyLevel(editor.selected.size, difficulty, true);
        }
        roundLimit = timeLimit;
        moves = 0;
        penalty = 0;
        formatTime(roundLimit);
        board.setupBoard(rows, cols, margin);
        // The card count comes from the board after setupBoard, not from rows times cols here.
        nSize = board.numIcons;
        cardOrder = new byte[nSize];
        cardPairs = new int[nSize][2];
        for(int i = 0; i < nSize; ++i) {
            // -1 marks an unfilled entry so isUnused never matches it; left at 0, value 0 would
            // always look taken and the shuffle loop could never fill its last entry.
            cardOrder[i] = (byte)-1;
        }
        // shuffle the card positions without repeats
        int i = 0;
        Random gen = new Random();
        // Draws until it hits an unused position, so the accepted values form a permutation of
        // 0..nSize-1; draws get rejected more often as fewer values remain.
        while (i < nSize) {
            byte value = (byte)(Math.abs(gen.nextInt()) % nSize);
            if (isUnused(value, nSize)) {
                cardOrder[i] = value;
                i++;
            }
        }
        // consecutive shuffled positions form a pair: first and second half of the same clip
        int pos = 0;
        // Halved to the pair count, e.g. 12 cards give pairs 0 to 5.
        nSize>>=1;
        for (int pair = 0; pair < nSize; ++pair) {
            // Example: if cardOrder starts 7, 2, then positions 7 and 2 both get clip 0, with
            // halves 1 and 2.
            cardPairs[(int) cardOrder[pos]][0] = pair;
            cardPairs[cardOrder[pos]][1] = 1;
            pos++;
            cardPairs[(int) cardOrder[pos]][0] = pair;
            cardPairs[cardOrder[pos]][1] = 2;
            pos++;
        }
        misses = 0;
    }
    
    /**
     * Sets team-game timing and grid, and puts the turn back on the first slot at level 1. An nDif
     * or size outside the listed cases keeps the earlier values. With startOver false, stage keeps
     * its restored value.
     */
    private void applyLevel(byte size, byte nDif, boolean startOver) {
        currentIndex = 0;
        level = 1;
        penalty = 0;
        switch (nDif) {
            case 0: limit = 25; bonus = 50; penaltyStep = 5; break;
            case 1: limit = 20; bonus = 60; penaltyStep = 8; break;
            case 2: limit = 15; bonus = 70; penaltyStep = 10; break;
        }
        switch (size) {
            case 2: rows = 3; cols = 4; margin = 16; if (startOver) stage = 6; break;
            case 3: rows = 3; cols = 6; margin = 10; if (startOver) stage = 9; break;
            case 4: rows = 4; cols = 6; margin = 8; if (startOver) stage = 12; break;
        }
        // Example: limit 20 with size 3 gives timeLimit = 20 * 3 * 3 = 180.
        timeLimit = limit * size * 3;
        formatTime(limit);
    }
    
    
    public final int getLimit() {
        return limit;
    }
    
    /**
     * Reads a SaveData written by createSave back into the members it came from: lives to stage,
     * turn to misses, seed to moves, width to pendingIndex and level to penalty. setDifficulty
     * runs first so that timeLimit is set before roundLimit is derived from it.
     */
    public final void restoreState(SaveData save) {
        difficulty = save.mode;
        setDifficulty(difficulty);
        MusicLibrary settings = owner.trackList;
        titles = settings.getTitles();
        paths = settings.getPaths();
        durations = settings.getDurations();
        stage = save.lives;
        misses = save.turn;
        int playlistLength = save.tileCount;
        byte[] cards = save.tiles;
        byte[] pairs = save.flags;
        
        cardOrder = new byte[playlistLength];
        for(int i = 0; i < playlistLength; ++i) {
            // extras carries the shuffled order, so playPair finds the same pair positions as
            // before the save.
            cardOrder[i] = save.extras[i];
        }
        // An existing cardPairs is reused only when it has the saved length; the loop at the end
        // fills every entry.
        if (cardPairs == null || cardPairs.length != playlistLength) {
            cardPairs = new int[playlistLength][2];
        }
        moves = save.seed;
        // Save.score holds the elapsed offset, so subtracting it from timeLimit gives the time
        // left.
        roundLimit = timeLimit - save.score;
        penalty = save.level;
        pendingIndex = save.width;
        formatTime(roundLimit);
        formatTime(25);
        score = save.score;
        if (editor.multiplayer) {
            layout = editor.selected;
            byte playlistSize = save.entityCount;
            for(int i = 0; i < playlistSize; ++i) {
                layout.slots[i].x = (short) save.entityXs[i];
                layout.slots[i].flag = (short) save.entityYs[i];
                for(int c = 0; c < 3; ++c) {
                    layout.slots[i].cells[c] = (short) save.entityCells[i][c];
                }
            }
            // When stage still equals capacity no pair was found, so applyLevel restarts the pair
            // count; otherwise the saved count stays. Both calls reset currentIndex, level and
            // penalty and replace timeLimit after roundLimit was already taken from
            // setDifficulty's value.
            if (stage == settings.capacity) {
                applyLevel(layout.size, difficulty, true);
            } else {
                applyLevel(layout.size, difficulty, false);
            }
        }
        
        // Runs after applyLevel, so a team game gets the team grid.
        board.setupBoard(rows, cols, margin);
        // cards and pairs must hold at least playlistLength entries.
        for(int i = 0; i < playlistLength; ++i) {
            cardPairs[i][0] = (int)cards[i];
            cardPairs[i][1] = (int)pairs[i];
        }
    }
    
    /**
     * Restores clock and playlist progress and shows the game screen for the saved slot. Expects
     * editor.selected to be loaded.
     */
    public final void restoreProgress(SaveData save) {
        // Writes into clock, so begin must have created it before this is called.
        long savedElapsed = save.stage;
        clock.savedElapsed = savedElapsed;
        clock.savedOffset = save.score;
        byte flagB = save.flagB;
        level = flagB;
        currentIndex = save.flagA;
        limit = save.timer;
        layout = editor.selected;
        for(int i = 0; i < layout.size; ++i) {
            layout.slots[i].x = (short) save.entityXs[i];
            layout.slots[i].flag = (short) save.entityYs[i];
            for(int c = 0; c < 3; ++c) {
                layout.slots[i].cells[c] = (byte) save.entityCells[i][c];
            }
        }
        // The saved flagA must be below layout.size to index a slot.
        currentTitle = layout.slots[currentIndex].label;
        String playlistName = currentTitle;
        board.showGame();
        // The second line shows the level out of three, e.g. "2/3".
        board.setStatus(StringTable.format(49, new String[]{playlistName}),
                StringTable.format(7, new String[]{new StringBuffer().append(level).append("/").append(3).toString()}));
        AppController2.setCanvas(board);
        AppController2.setCanvas(board.status);
    }
    
    /**
     * Card data is narrowed to bytes, so clip indices must fit in -128..127. Which fields get
     * written depends on whether it is a team game.
     */
    public final SaveData createSave() {
        int length = cardPairs.length;
        byte[] cards = new byte[length];
        byte[] pairs = new byte[length];
        for(int i = 0; i < length; ++i) {
            cards[i] = (byte) cardPairs[i][0];
            pairs[i] = (byte) cardPairs[i][1];
        }
        SaveData save = new SaveData();
        save.tiles = cards;
        save.flags = pairs;
        save.tileCount = length;
        save.lives = stage;
        // The cardOrder array itself is stored, not a copy.
        save.extras = cardOrder;
        save.score = score;
        save.mode = difficulty;
        PlaylistEditor editor = PlaylistEditor.instance;
        if (!editor.multiplayer) {
            save.seed = moves;
            save.width = pendingIndex;
            save.turn = misses;
            save.level = penalty;
        } else if (PlaylistEditor.instance.multiplayer) {
            save.flagA = currentIndex;
            save.flagB = (byte) level;
            save.flagC = (byte) cycle;
            save.timer = (byte) limit;
            save.flagA = currentIndex;
            Playlist playlist = PlaylistEditor.instance.selected;
            byte size = playlist.size;
            save.entityCount = size;
            save.entityXs = new int[size];
            save.entityCells = new int[size][3];
            save.entityYs = new int[playlist.size];
            save.stage = (byte) elapsedMs;
            // Copies each slot's x, flag and three cells, the same fields restoreState and
            // restoreProgress read back.
            for(int i = 0; i < size; ++i) {
                save.entityXs[i] = playlist.slots[i].x;
                save.entityYs[i] = playlist.slots[i].flag;
                for(int c = 0; c < 3; ++c) {
                    save.entityCells[i][c] = playlist.slots[i].cells[c];
                }
            }
        }
        return save;
    }
    
    /**
     * Starts the clock only once per game. A saved game's elapsed/offset resumes an earlier timer
     * instead of starting from zero.
     */
    public final void begin() {
        state = 0;
        if (clock == null) {
            clock = new PlaybackTimer(this);
            if (owner.savedGame != null) {
                startClock((long) owner.savedGame.stage, (long) owner.savedGame.score);
            } else {
                startClock(0L, 0L);
            }
        }
        GameScreen screen = board;
        // Rebuilds the menu with a single start item and focuses back.
        screen.index = 0;
        screen.setTitle(StringTable.get(85));
        screen.menu.reset();
        screen.menu.addItem(screen.start);
        screen.menu.setFocusedItem(screen.back);
        if (editor.multiplayer) {
            // newGame never sets layout, so a fresh team game takes the selected playlist here;
            // restoreState has already set it.
            if (layout == null) {
                layout = editor.selected;
            }
            currentTitle = layout.slots[currentIndex].label;
            String playlistName = currentTitle;
            board.showGame();
            board.setStatus(StringTable.format(49, new String[]{playlistName}),
                    StringTable.format(7, new String[]{new StringBuffer().append(level).append("/").append(3).toString()}));
            AppController2.setCanvas(board);
            AppController2.setCanvas(board.status);
        } else {
            AppController2.setCanvas(board);
        }
    }
    
    /**
     * With no pairs left it ends the round first and still falls through to state 1; otherwise a
     * call while state is already 1 does nothing.
     */
    public final synchronized void pause() {
        if (stage == 0) {
            endRound();
        } else if (state == 1) {
            return;
        }
        started = false;
        state = 1;
        board.resumeGame();
        paused = false;
    }
    
    /**
     * Example: pairIndex 3 shows the cards at cardOrder[6] and cardOrder[7]. The task scheduled
     * for 3000 ms later resets the owner unless onAction has moved state to 3. Each call makes a
     * new Timer, and cancelTimer cancels only the latest one.
     */
    public final void playPair(int pairIndex) {
        started = true;
        int offset = pairIndex << 1;
        board.pickIcons(cardOrder[offset], cardOrder[offset + 1]);
        state = 2;
        timer = new Timer();
        new SessionTimerTask(this);
        timer.schedule(new SessionTimerTask(this), (long) 3000);
        AppController2.setCanvas(board);
    }
    
    public final int getScore() {
        if (clock == null) {
            return 0;
        }
        // Integer steps before the final scale. Example: timeLimit 400, lastOffset 150 gives
        // 20000/400 = 50, then 50*150 = 7500, then /100 = 75, then *1.016 = 76.
        return (int) ((int) (20000 / timeLimit * clock.lastOffset) / 100 * 1.016);
    }
    
    public final String getRemainingTime() {
        if (clock == null) {
            return "";
        }
        // Example: limit 20 and lastElapsed 7 give 13 seconds, shown as minutes 00 and seconds 13.
        return formatTime((int) (limit - clock.lastElapsed));
    }
    
    public final String getTimeText() {
        if (clock == null) {
            return "";
        }
        // A team game shows the offset counting up; single play counts down, e.g. timeLimit 500
        // and offset 120 give 380 seconds, minutes 06 and seconds 20.
        if (editor.multiplayer) {
            return formatTime((int) clock.getOffset());
        }
        return formatTime((int) (timeLimit - clock.lastOffset));
    }
    
    /**
     * true adds a full limit; false adds only what is left, e.g. limit 20 and elapsed 8 add 12.
     * Needs clock from begin.
     */
    public final void adjustClock(boolean direction) {
        if (direction) {
            clock.addOffset(limit);
            return;
        }
        clock.addOffset((int) (limit - clock.getElapsed()));
    }
    
    public final int getStage() {
        return stage;
    }
    
    public final synchronized void finishGame() {
        // Set before scoring so that onCardClick ignores any further taps.
        finished = true;
        releasePlayer();
        Screen watcher;
        (watcher = owner).runChecks();
        if (watcher.report == null) {
            watcher.report = new Profile();
        }
        if (watcher.scoreManager == null) {
            watcher.scoreManager = ScoreManager.getInstance();
        }
        // Always uses fillReport's single-play branch, even in a team game, and then opens a
        // session without the high-score flag.
        watcher.memoryGame.fillReport(watcher.report, false);
        watcher.report.bonusA = (short)(watcher.report.baseValue + watcher.report.extraValue);
        watcher.scoreManager.startSession(watcher.report, watcher.state.difficulty, false, new StringBuffer().append(StringTable.get(103)).append(" ").append(StringTable.get(11)).toString(), StringTable.get(73));
    }
    
    /**
     * The flag is true when endRound passes editor.multiplayer: then slot totals are netted and
     * copied into record; otherwise penalty gains the time term and loses the miss term.
     */
    private void fillReport(Profile record, boolean finished) {
        if (finished) {
            penalty = 0;
            for(int i = 0; i < layout.size; ++i) {
                // Example: x 120, flag 3 and penaltyStep 8 leave 96; a negative result is clamped
                // to 0 before it is summed.
                layout.slots[i].x -= layout.slots[i].flag * penaltyStep;
                if (layout.slots[i].x < 0) {
                    layout.slots[i].x = 0;
                }
                penalty += layout.slots[i].x;
            }
            record.title = layout.name;
            record.entryCount = layout.size;
            byte size = record.entryCount;
            record.entryNames = new String[size];
            record.entryScores = new short[size];
            record.entryLevels = new byte[size];
            record.entryRanks = new byte[size];
            record.entryBonuses = new short[size];
            record.entryStats = new short[size][3];
            for(int i = 0; i < size; ++i) {
                Slot slot = layout.slots[i];
                record.entryNames[i] = slot.label;
                record.entryScores[i] = slot.y;
                record.entryLevels[i] = slot.group;
                record.entryRanks[i] = slot.kind;
                record.entryBonuses[i] = slot.x;
                for(int c = 0; c < 3; ++c) {
                    record.entryStats[i][c] = slot.cells[c];
                    // weight is only added to, never reset, so a second call on the same Profile
                    // keeps summing.
                    record.weight += slot.cells[c];
                }
            }
        } else {
            // Example: timeLimit 400, score 150, clockStep 2, misses 5 and penaltyStep 4 add 500
            // and subtract 20.
            penalty += (timeLimit - score) * clockStep;
            penalty -= misses * penaltyStep;
        }
        if (penalty < 0) {
            penalty = 0;
        }
        // With pairs left the current clock offset is shown; with none, score, the offset captured
        // at the last match.
        if (stage != 0) {
            record.nickname = formatTime((int)clock.lastOffset);
        } else {
            record.nickname = formatTime(score);
        }
        record.experience = moves;
        // The short cast wraps totals above 32767.
        record.extraValue = (short)penalty;
    }
    
    /**
     * Treats one tap as the first or second card of an attempt, chosen by busy. A finished or
     * paused game, an already matched card, or a repeat tap on the pending card is ignored.
     */
    public final synchronized void onCardClick(int iconIndex) {
        if (finished || paused) {
            return;
        } else {
            if (cardPairs[iconIndex][0] == -1) return;
        }
        
        board.resetSelection();
        if (busy) {
            if (iconIndex == pendingIndex) {
                return;
            }
            busy = false;
            if (finished || paused) {
                return;
            }
            boolean isCorrect = false;
            releasePlayer();
            ++moves;
            // Only clip indices are compared, so the two halves match in either order.
            if (cardPairs[pendingIndex][0] == cardPairs[iconIndex][0]) {
                isCorrect = true;
                --stage;
                if (editor.multiplayer) {
                    // The match counts into the slot's cell for the current cycle, and the slot's
                    // x earns the bonus.
                    ++layout.slots[currentIndex].cells[cycle];
                    Slot slot = layout.slots[currentIndex];
                    slot.x += bonus;
                } else {
                    // Snapshot of the clock offset at this match; fillReport later shows it once
                    // the board is cleared.
                    score = (int) clock.lastOffset;
                    penalty += bonus;
                }
                // State 5 and a confirm screen carrying the matched clip's title.
                state = 5;
                MemoryGame game = this;
                GameScreen screen = game.board;
                String correctTitle = game.titles[game.cardPairs[iconIndex][0]];
                screen.confirm.setTitleAndMessage(screen.info, correctTitle);
                screen.confirm.setType((byte) 4);
                screen.confirm.disableTimeout();
                AppController2.setCanvas(screen.confirm);
            } else {
                if (editor.multiplayer) {
                    layout.slots[currentIndex].flag++;
                } else {
                    misses++;
                }
            }
            if (isCorrect) {
                // Vibrates for 500 ms on a match when the vibrate setting was on at construction.
                if (vibrateOnMiss) {
                    AppController2.getDisplay().vibrate(500);
                }
                // -1 makes later taps on these cards return early and keeps advanceRound from
                // flipping them back.
                cardPairs[iconIndex][0] = -1;
                cardPairs[pendingIndex][0] = -1;
                GameScreen screen = board;
                int candidateIndex = pendingIndex;
                screen.indicator.setLit(true);
                screen.iconGroup[candidateIndex].state = 2;
                screen.iconGroup[iconIndex].state = 2;
            } else {
                GameScreen screen = board;
                int candidateIndex = pendingIndex;
                // The mismatched positions go to GameScreen's static fields, and both icons get
                // state 3.
                GameScreen.saveCardIndex = candidateIndex;
                GameScreen.saveCardIndex2 = iconIndex;
                screen.iconGroup[candidateIndex].state = 3;
                screen.iconGroup[iconIndex].state = 3;
                screen.indicator.setLit(false);
            }
        } else {
            this.board.indicator.showGrey();
            busy = true;
            MemoryGame game = this;
            // The durations entry is the clip's start media time in microseconds. Example:
            // 30,000,000 makes half 1 play 30 to 35 s and half 2 play 35 to 40 s.
            long time = game.durations[game.cardPairs[iconIndex][0]];
            long stopTime = 0L;
            // first card of a pair plays the first five seconds of the clip, the second the next five (microseconds)
            switch (game.cardPairs[iconIndex][1]) {
                case 1: stopTime = time + 5000000L; break;
                case 2: time += 5000000L; stopTime = time; stopTime = stopTime + 5000000L; break;
            }
            if (!game.finished) {
                String source = game.paths[game.cardPairs[iconIndex][0]];
                long mediaTime = time;
                long time2 = stopTime;
                String audioUrl = source;
                try {
                    // On a null player, a MediaException (state 6) or any other exception (state
                    // 4), play stops, busy clears so the next tap starts a new attempt, and the
                    // clock is snapshotted and stopped.
                    game.player = PlayerFactory.createPlayer(audioUrl, true);
                    if (game.player == null) {
                        game.releasePlayer();
                        game.state = 4;
                        game.busy = false;
                        game.elapsedMs = game.clock.lastElapsed;
                        game.score = (int) game.clock.lastOffset;
                        game.refreshClock();
                        game.board.setMessage(StringTable.get(6));
                    } else {
                        // Prefetch comes before setMediaTime; the StopTimeControl halts playback
                        // at time2, so only five seconds play.
                        game.player.prefetch();
                        game.player.setMediaTime(mediaTime);
                        StopTimeControl stopCtrl = (StopTimeControl)game.player.getControl("StopTimeControl");
                        stopCtrl.setStopTime(time2);
                        game.player.start();
                    }
                } catch (MediaException media) {
                    game.releasePlayer();
                    game.state = 6;
                    game.busy = false;
                    game.elapsedMs = game.clock.lastElapsed;
                    game.score = (int) game.clock.lastOffset;
                    game.refreshClock();
                    game.board.setMessage(StringTable.get(113));
                } catch (Exception ex) {
                    game.releasePlayer();
                    game.state = 4;
                    game.busy = false;
                    game.elapsedMs = game.clock.lastElapsed;
                    game.score = (int) game.clock.lastOffset;
                    game.refreshClock();
                    game.board.setMessage(StringTable.get(6));
                }
                // Recorded even after a failure, so advanceRound can still find and flip this card
                // back.
                pendingIndex = iconIndex;
                board.iconGroup[iconIndex].state = 1;
            }
        }
    }
    
    /**
     * Snapshots the clock, moves the app state, then stops player and clock. The advanceStateIf
     * calls run only when the state is none of 405, 406 or 16, because || stops at the first true;
     * if neither advance succeeds the app returns to the menu.
     */
    public final void resumeGame() {
        elapsedMs = clock.lastElapsed;
        score = (int) clock.lastOffset;
        if (AppController2.state == 405 || AppController2.state == 406 || AppController2.state == 16 ||
        AppController2.advanceStateIf((short) 405, (short) 403) ||
        AppController2.advanceStateIf((short) 405, (short) 404)) {} else
            AppController2.resetToMenu();
        refreshClock();
    }
    
    public final void suspendGame() {
        if (editor.multiplayer) {
            GameScreen screen = board;
            screen.setModel(screen.menu);
        }
        owner.handleTimeout();
    }
    
    public final void onRestart() {
        // Same transition with 404 tried before 403; in any of the three listed states it does
        // nothing, not even stop the clock.
        if (AppController2.state == 405 || AppController2.state == 406 || AppController2.state == 16) {} else {
            if (AppController2.advanceStateIf((short) 405, (short) 404) ||
            AppController2.advanceStateIf((short) 405, (short) 403)) {} else
                AppController2.resetToMenu();
            busy = false;
            elapsedMs = clock.lastElapsed;
            score = (int) clock.lastOffset;
            refreshClock();
        }
    }
    
    public final void onBack() {
        switch(state) {
            case 1:
                board.indicator.showGrey();
                break;
            case 2: owner.reset(); break;
            // Other states stop play as onRestart does, skipping the snapshot when begin never
            // created the clock.
            default:
                busy = false;
                if (clock != null) {
                    elapsedMs = clock.lastElapsed;
                    score = (int) clock.lastOffset;
                    refreshClock();
                }
                if (AppController2.state == 405 || AppController2.state == 406 || AppController2.state == 16) {} else {
                    if (AppController2.advanceStateIf((short) 405, (short) 404) ||
                    AppController2.advanceStateIf((short) 405, (short) 403)) {} else
                        AppController2.resetToMenu();
                }
                break;
        }
    }
    
    public final void onAction() {
        if (state == 0) {
            resumeGame();
        } else if (state == 2) {
            // Moving to state 3 before nextRound makes the pending SessionTimerTask skip its
            // reset.
            state = 3;
            owner.quiz.nextRound();
        } else
            onRestart();
    }
    
    /**
     * Stops audio and then the clock, if begin created one.
     */
    private void refreshClock() {
        releasePlayer();
        if (clock != null) {
            clock.stopTimer();
        }
    }
    
    /**
     * Free mode uses timeLimit as a countdown in seconds. Harder levels have larger grids, less
     * time and larger bonus and penalty steps.
     */
    private void setDifficulty(int level) {
        // Example: level 1 gives 4x4 = 16 cards, 8 pairs and a 400 second countdown. Levels
        // outside 0 to 2 keep the earlier values.
        switch (level) {
            case 0:
                rows = 3;
                cols = 4;
                timeLimit = 500;
                margin = 16;
                bonus = 2;
                penaltyStep = 2;
                clockStep = 1;
                break;
            case 1:
                rows = 4;
                cols = 4;
                timeLimit = 400;
                margin = 10;
                bonus = 4;
                penaltyStep = 4;
                clockStep = 2;
                break;
            case 2:
                rows = 4;
                cols = 5;
                timeLimit = 300;
                margin = 8;
                bonus = 8;
                penaltyStep = 6;
                clockStep = 4;
                break;
        }
    }
    
    /**
     * Scans the whole array; it relies on unfilled entries being -1.
     */
    private boolean isUnused(int value, int limit) {
        for(int i = 0; i < limit; ++i) {
            if (cardOrder[i] == value) {
                return false;
            }
        }
        return true;
    }
    
    public final void releasePlayer() {
        if (player == null) {
            return;
        }
        // 400 is Player.STARTED, so only a running player is stopped and a failed stop is ignored;
        // nulling the field makes repeat calls return at once.
        if (player.getState() == 400) {
            try {
                player.stop();
            } catch (MediaException media) {}
        }
        player.deallocate();
        player.close();
        player = null;
    }
    
    private String formatTime(int seconds) {
        // Example: 125 seconds puts "02" in place of mm or MM and "05" in place of ss or SS.
        return StringTable.replace(StringTable.replace(StringTable.replace(StringTable.replace(timeFormat, "mm", formatMinutes(seconds)), "MM", formatMinutes(seconds)), "ss", formatSeconds(seconds)), "SS", formatSeconds(seconds));
    }
    
    private String formatMinutes(int seconds) {
        // The buffer is shared, but toString returns a new String, so an earlier result is not
        // changed by the next call; minutes of 100 or more print in full.
        timeBuffer.delete(0, timeBuffer.length());
        int minutes = seconds/60;
        if (minutes < 10) {
            timeBuffer.append("0");
        }
        timeBuffer.append(minutes);
        return timeBuffer.toString();
    }
    
    private String formatSeconds(int seconds) {
        timeBuffer.delete(0, timeBuffer.length());
        int remainder = seconds%60;
        if (remainder < 10) {
            timeBuffer.append("0");
        }
        timeBuffer.append(remainder);
        return timeBuffer.toString();
    }
    
    public final int getElapsed() {
        return owner.remainingSeconds();
    }
    
    /**
     * Needs a prior playPair, which creates timer.
     */
    public final void cancelTimer() {
        timer.cancel();
    }
    
    /**
     * Builds the result editor and opens the score screen. With no stored scores the app jumps
     * from state 529 to 404 or 403 instead.
     */
    public final void endRound() {
        releasePlayer();
        Screen watcher;
        (watcher = owner).runChecks();
        // When the music quiz is enabled the existing report is reused; otherwise a fresh Profile
        // is made.
        if(!AppController2.isMusicQuizEnabled()) {
            watcher.report = new Profile();
        }
        watcher.memoryGame.fillReport(watcher.report, watcher.editor.multiplayer);
        watcher.scoreManager = ScoreManager.getInstance();
        watcher.report.bonusA = (short)(watcher.report.baseValue + watcher.report.extraValue);
        // With no stored scores no session opens; the app state is advanced instead.
        if (watcher.scoreManager.loadScores() <= 0) {
            if (!AppController2.advanceStateIf((short) 529, (short) 404)) {
                AppController2.advanceStateIf((short) 529, (short)403);
            }
        } else {
            if (!watcher.editor.multiplayer) {
                if (watcher.scoreManager.isHighScore(watcher.report.bonusA, watcher.state.difficulty)) {
                    watcher.scoreManager.startSession(watcher.report, watcher.state.difficulty, true, null, StringTable.get(121));
                } else {
                    watcher.scoreManager.startSession(watcher.report, watcher.state.difficulty, false, StringTable.get(103), StringTable.get(73));
                }
            } else {
                // playerCount is set before isHighScore is checked against the team difficulty.
                watcher.scoreManager.playerCount = watcher.editor.selected.size;
                if(watcher.scoreManager.isHighScore(watcher.report.bonusA, watcher.state.teamDifficulty)) {
                    watcher.scoreManager.startMultiplayer(watcher.report, true, null, StringTable.get(121), watcher.state.teamDifficulty);
                } else {
                    watcher.scoreManager.startMultiplayer(watcher.report, false, StringTable.get(103), StringTable.get(73), watcher.state.teamDifficulty);
                }
            }
        }
        // Audio and clock are stopped after the session has been opened.
        refreshClock();
    }
    
    public final synchronized void markStopped() {
        state = 1;
    }
    
    public final synchronized int getState() {
        return state;
    }
    
    /**
     * The paused guard lets only the first call advance; paused stays true, so onCardClick ignores
     * taps until pause clears it.
     */
    public final synchronized void abandon() {
        if (paused) {
            return;
        }
        paused = true;
        advanceRound();
    }
    
    public final void pauseClock() {
        clock.paused = true;
    }
    
    public final void saveOffset() {
        clock.savedOffset = clock.getOffset();
    }
    
    public final void resetClock() {
        clock.lastElapsed = (long)0;
    }
    
    public final void restoreOffset() {
        clock.lastOffset = clock.savedOffset;
    }
    
    public final void clearElapsed() {
        clock.savedElapsed = (long)0;
    }
    
    public final void advanceRound() {
        releasePlayer();
        // A pending first card that was not matched is flipped back to state 0.
        if (cardPairs[pendingIndex][0] != -1) {
            GameScreen screen = board;
            int pendingIdx = pendingIndex;
            screen.iconGroup[pendingIdx].state = 0;
            screen.indicator.showGrey();
        }
        busy = false;
        board.resetSelection();
        GameScreen screen = board;
        int cursorIdx = board.index;
        screen.iconGroup[cursorIdx].selected = false;
        board.indicator.showGrey();
        ++currentIndex;
        // Example: with 3 slots, currentIndex 2 becomes 3 and wraps to 0, while level goes 1 to 2
        // and cycle 0 to 1.
        if (currentIndex >= layout.size) {
            currentIndex = 0;
            level++;
            ++cycle;
            if (cycle > 2) {
                cycle = 0;
            }
        }
        // The game ends after the third level or once every pair is matched; otherwise the owner
        // moves on to the next turn.
        if (level > 3 || stage == 0) {
            endRound();
        }  else {
            owner.state.stage = 2;
            owner.startConnecting();
        }
    }
    
    public final boolean hasMoreRounds() {
        // Example: with 4 slots, false only at currentIndex 3 on level 3.
        if (currentIndex == layout.size - 1 && level == 3) {
            return false;
        }
        return true;
    }
    
    private void startClock(long elapsed, long offset) {
        // Saved and last values start equal, so readings before the first update already show the
        // resumed point.
        clock.savedElapsed = elapsed;
        clock.lastElapsed = elapsed;
        clock.savedOffset = offset;
        clock.lastOffset = offset;
        clock.start();
    }
    
    public final void releaseTimer() {
        if (board != null) {
            GameScreen screen;
            if ((screen = board).indicator != null) {
                screen.indicator = null;
            }
        }
    }
    
    public final void releaseLayout() {
        if (board != null) {
            GameScreen screen;
            if ((screen = board).iconGroup != null) {
                screen.iconGroup = null;
            }
        }
    }
    
    public final void clearBoardRef() {
        if (board != null) {
            // After this, any method that uses board throws a NullPointerException.
            board = null;
        }
    }
    
    public final boolean isFinished() {
        // Returns started, which playPair sets and pause clears.
        return started;
    }
    
    /**
     * Lets SessionTimerTask reach the private owner Screen.
     */
    static Screen getOwner(MemoryGame outerClass) {
        return outerClass.owner;
    }
}
