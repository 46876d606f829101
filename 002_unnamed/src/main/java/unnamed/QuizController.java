/*
 * Runs one quiz session. For each clip it draws five answer choices, plays a ten-second excerpt
 * through PlayerFactory, and scores a correct answer. Results and messages go through PlayScreen
 * and AppController2. The int state field tracks the flow: 3 started, 7 question shown, 4 playing,
 * 5 answered, 1 after pause, 2 finished; several entry points return early depending on it. Some
 * methods are synchronized on the controller and others lock the screen, so both locks guard the
 * shared fields. In multiplayer mode, each drawn clip advances to the next team slot, and after
 * ROUNDS_PER_LEVEL passes over all slots the session finishes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.StopTimeControl;

public final class QuizController {
    private static final int PHASE_RETRY = 2;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_ANSWERED = 5;
    private static final int STATE_PAUSED = 7;
    /**
     * advance() uses this as the number of passes over the team slots; showQuestion displays it as
     * the denominator of level.
     */
    public static final int ROUNDS_PER_LEVEL = 3;

    public Screen host;
    public PlayScreen screen;
    private Player player;
    public MusicLibrary quizSet;
    public String[] names;
    public String[] choices;
    public int answerIndex;
    public Playlist team;
    public int level;
    public int roundIndex;
    /**
     * Slot numbers in the track list for each of the five choices, filled with 99 until
     * pickChoices writes them.
     */
    public int[] picked;
    private Random random;
    /**
     * Position of the current clip in names and quizSet; playClip increments it after every
     * attempt.
     */
    public byte index;
    public short score;
    public byte correctCount;
    public int state;
    public int phase;
    public boolean locked;
    public boolean vibrateOnHit;
    public AudioSettings settings;

    public QuizController() {
    }

    public QuizController(Screen host) {
        this.host = host;
        this.screen = new PlayScreen(this);
        this.choices = new String[5];
        this.random = new Random();
        this.settings = AudioSettings.getInstance();
        this.picked = new int[5];
        for (int i = 0; i < 5; i++) {
            this.picked[i] = 99;
        }
    }

    public final void start() {
        this.state = 3;
        AppController2.setCanvas(this.screen);
    }

    public final void showQuestion() {
        // roundIndex must be below team.size; advance wraps it to 0 at that bound.
        String title = this.team.slots[this.roundIndex].label;
        this.screen.menuScreen.setTitleAndMessage(
                StringTable.format(49, new String[] { title }),
                StringTable.format(7,
                        new String[] { this.level + "/" + ROUNDS_PER_LEVEL }));
        this.screen.setInfo(title, this.level + "/" + ROUNDS_PER_LEVEL);
        this.state = STATE_PAUSED;
        AppController2.setCanvas(this.screen);
        // The screen canvas is set before its menuScreen, so the menu ends up current.
        AppController2.setCanvas(this.screen.menuScreen);
    }

    public final void advance() {
        this.roundIndex++;
        // Example: with team.size 4 and roundIndex 3, the increment gives 4, so level rises and
        // roundIndex returns to 0; if level was 3 it becomes 4 and the session finishes instead of
        // showing a question.
        if (this.roundIndex == this.team.size) {
            this.level++;
            this.roundIndex = 0;
            if (this.level > ROUNDS_PER_LEVEL) {
                finish();
                return;
            }
        }
        showQuestion();
    }

    public final synchronized void startPlayback() {
        if (this.phase == PHASE_RETRY) {
            finish();
            return;
        }
        // A second call while a clip is playing does nothing, so the timer and player are not
        // started twice.
        if (this.state == STATE_PLAYING) {
            return;
        }
        this.screen.showMenu(this.screen.optionsMenu);
        this.screen.optionsMenu.addItem(this.screen.retryItem);
        this.screen.optionsMenu.setFocusedItem(this.screen.quitItem);
        this.screen.startTimer(this.screen.getNumberOfChoices());
        AppController2.resetTimer();
        this.state = STATE_PLAYING;
        // When the clip fails, showError has already put the alert on screen, so the play screen
        // is not shown over it.
        if (prepareRound(true)) {
            AppController2.setCanvas(this.screen);
        }
    }

    public final synchronized void nextRound() {
        if (this.state == STATE_PLAYING) {
            return;
        }
        // index equals names.length once every name has had its clip.
        if (this.index == this.names.length) {
            finish();
        } else {
            fetchNext();
        }
    }

    private boolean prepareRound(boolean startClip) {
        boolean ok = true;
        this.screen.setChoices(this.choices, this.answerIndex);
        this.screen.unpause();
        AppController2.resetTimer();
        if (startClip) {
            // A false result means no clip is playing; the caller uses it to keep the error alert
            // visible.
            ok = playClip();
        }
        return ok;
    }

    private boolean playClip() {
        boolean ok = true;
        try {
            // A null player, a MediaException, or any other exception (including a missing
            // StopTimeControl, which gives a null cast target) all set ok to false and show an
            // alert.
            this.player = PlayerFactory.createPlayer(this.quizSet.getPath(this.index), true);
            if (this.player != null) {
                this.player.prefetch();
                long start = this.quizSet.getDuration(this.index);
                // The start offset comes from getDuration for this clip; media times are in
                // microseconds, so the stop time adds 10,000,000.
                this.player.setMediaTime(start);
                // Stop the clip ten seconds after its start offset.
                ((StopTimeControl) this.player.getControl("StopTimeControl"))
                        .setStopTime(start + 10000000L);
                this.player.start();
            } else {
                ok = false;
                showError(StringTable.get(6));
            }
        } catch (MediaException e) {
            ok = false;
            showError(StringTable.get(113));
        } catch (Exception e) {
            ok = false;
            showError(StringTable.get(6));
        }
        // Runs on success and failure alike, so a clip that fails is skipped instead of retried.
        this.index++;
        return ok;
    }

    private void showError(String message) {
        // Flags the screen so it can reset once the alert is dismissed.
        this.screen.resetPending = true;
        this.screen.alertScreen.setType((byte) 3);
        this.screen.alertScreen.setMessage(message);
        this.screen.alertScreen.disableTimeout();
        AppController2.setCanvas(this.screen.alertScreen);
    }

    public final void award(int buttons) {
        synchronized (this.screen) {
            // Only the first answer while playing scores; the state switch to ANSWERED makes later
            // calls do nothing.
            if (this.state == STATE_PLAYING) {
                this.state = STATE_ANSWERED;
                releasePlayer();
                if (this.vibrateOnHit) {
                    AppController2.getDisplay().vibrate(600);
                }
                // Points are buttons times four; for example buttons 3 adds 12 to score, with the
                // sum narrowed to a short.
                this.score += (short) (buttons << 2);
                // Per-slot totals are kept only when a team with slots exists; the overall
                // score is kept either way.
                if (this.team != null && this.team.slots != null
                        && this.team.slots.length > 0) {
                    // group counts correct answers for the current slot and y totals its points;
                    // finish shows them per slot.
                    this.team.slots[this.roundIndex].group++;
                    this.team.slots[this.roundIndex].y += (buttons << 2);
                }
                this.correctCount++;
                MainCanvas.setKeyDebounce(300L);
                this.screen.alertScreen.setType((byte) 4);
                this.screen.alertScreen.setBorderColor(Theme.alertColor);
                this.screen.alertScreen.setMessage(StringTable.get(127));
                this.screen.alertScreen.disableTimeout();
                AppController2.setCanvas(this.screen.alertScreen);
            }
        }
    }

    public final void pause() {
        releasePlayer();
        // State 1 is a value none of the state checks in this class test.
        this.state = 1;
        MainCanvas.setKeyDebounce(300L);
        // The alert message names the question-list item at the screen's selectedIndex.
        String selection = this.screen.questionList.getItemText(this.screen.selectedIndex);
        this.screen.alertScreen.setType((byte) 6);
        this.screen.alertScreen.setMessage(
                StringTable.format(1,
                        new String[] { selection }));
        this.screen.alertScreen.disableTimeout();
        this.screen.alertScreen.setBorderColor(11415086);
        AppController2.setCanvas(this.screen.alertScreen);
    }

    public final synchronized void releasePlayer() {
        if (this.player == null) {
            return;
        }
        // stop() is only called on a STARTED player, and a MediaException from it is ignored so
        // that deallocate and close still run.
        if (this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            } catch (MediaException e) {
            }
        }
        this.player.deallocate();
        this.player.close();
        // Clearing the field makes later calls return at once, so releasing twice is harmless.
        this.player = null;
    }

    public final void handleError() {
        releasePlayer();
        this.screen.stopRunning();
        // Goes back to the menu unless the app is in state 405, 406 or 16.
        if (AppController2.state != 405
                && AppController2.state != 406
                && AppController2.state != 16
                && AppController2.state != 405
                && AppController2.state != 406
                && AppController2.state != 16) {
            AppController2.resetToMenu();
        }
    }

    public final void pickChoices() {
        Hashtable seen = new Hashtable();
        int count = 0;
        // Needs at least five distinct names among the first trackCount entries, or this loop does
        // not end; the Hashtable skips names already drawn.
        while (seen.size() < 5) {
            int slot = Math.abs(this.random.nextInt()) % this.quizSet.trackCount;
            if (seen.put(this.names[slot], "") == null) {
                this.choices[count] = this.names[slot];
                this.picked[count] = slot;
                count++;
            }
        }
        this.answerIndex = 0;
        String answer = this.names[this.index];
        boolean existsInOptions = false;
        for (int i = 0; i < this.choices.length; i++) {
            if (this.choices[i].equals(answer)) {
                existsInOptions = true;
                this.answerIndex = i;
                break;
            }
        }
        // Put the correct answer at a random position if it was not drawn.
        if (!existsInOptions) {
            // The answer replaces the choice at a random slot 0 to 4, and its picked entry becomes
            // index; the replaced name differs from the answer, so the five stay distinct.
            this.answerIndex = Math.abs(this.random.nextInt()) % 5;
            this.choices[this.answerIndex] = this.names[this.index];
            this.picked[this.answerIndex] = this.index;
        }
        this.screen.remaining = this.choices.length;
    }

    public final void fetchNext() {
        synchronized (this.screen) {
            // Runs out once index reaches the set's capacity, even if names has more entries.
            if (this.index >= this.quizSet.capacity) {
                finish();
            } else if (!this.locked) {
                pickChoices();
                if (this.host.editor.multiplayer) {
                    this.screen.showMenu(this.screen.mainMenu);
                    // In multiplayer mode the choices are loaded without a clip, and advance moves
                    // to the next slot and shows its question.
                    prepareRound(false);
                    advance();
                } else {
                    this.host.handleTimeout();
                }
            }
        }
    }

    /**
     * Releases audio and shows results; in a team game with slots present, a
     * per-slot breakdown is shown instead.
     */
    public final void finish() {
        releasePlayer();
        this.screen.stopRunning();
        // State 2 marks the session as finished.
        this.state = 2;
        if (PlaylistEditor.instance.multiplayer) {
            if (this.team != null && this.team.slots != null
                    && this.team.slots.length > 0) {
                String[] roundNames = new String[this.team.size];
                String[] roundScores = new String[this.team.size];
                for (int i = 0; i < this.team.size; i++) {
                    // Example: a slot labelled Red with group 2 shows as "Red (2/3)", and its
                    // score string is y.
                    roundNames[i] = this.team.slots[i].label
                            + " (" + this.team.slots[i].group
                            + "/" + ROUNDS_PER_LEVEL + ")";
                    roundScores[i] = "" + this.team.slots[i].y;
                }
                this.screen.showResultWithSteps(this.score, this.correctCount,
                        this.names.length, roundNames, roundScores);
                return;
            }
        }
        this.screen.showResult(this.score, this.correctCount, this.names.length);
    }
}
