/*
 * Runs one quiz question: setChoices shows the titles, startTimer withdraws a wrong title on each
 * timer tick, and answer or the last tick hands the outcome to the QuizController. Three item
 * groups share this object as their listener, so onCommand sorts every soft-key choice by
 * identity: Start, OK on an alert, Select, and Quit. The running flag is shared between the UI
 * thread and the timer thread. Clearing it stops both withdraw and answer from acting once a
 * question is over.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * Quiz screen: five titles while the clip plays. Every few seconds one wrong title is withdrawn; a
 * right answer scores 4 points per title still shown, a wrong one or the last withdrawal ends the
 * question.
 */
public final class PlayScreen extends WidgetContainer implements ItemChosenListener {
	public AlertView menuScreen;
	public AlertView alertScreen;
	public ItemGroup optionsMenu;
	public ItemGroup mainMenu;
	public OptionItem retryItem;
	public OptionItem quitItem;
	public ItemList questionList;
	public int selectedIndex;
	/**
	 * Titles still shown, counted down by withdraw. answer passes it to quiz.award, and the test
	 * reads it after an answer.
	 */
	public int remaining;
	/**
	 * Makes the next OK on the alert call quiz.handleError instead of moving to the next round,
	 * unless a result is showing.
	 */
	public boolean resetPending;
	private final QuizController quiz;
	private final OptionItem startItem;
	private final OptionItem okItem;
	private String[] choices;
	private boolean running;
	private boolean showingResult;
	/**
	 * Milliseconds between withdrawals, both for the first tick and for the period. configure
	 * overwrites it, and it takes effect at the next startTimer.
	 */
	private int interval = 2000;
	private Timer timer;

	public PlayScreen(QuizController quiz) {
		this.quiz = quiz;
		setTitle(StringTable.get(4));
		questionList = new ItemList();
		questionList.setArea(Theme.panelHeight);
		addChild(questionList);
		retryItem = new OptionItem(StringTable.get(34));
		quitItem = new OptionItem(StringTable.get(146));
		optionsMenu = new ItemGroup();
		optionsMenu.listener = this;
		mainMenu = new ItemGroup();
		mainMenu.listener = this;
		setModel(mainMenu);

		startItem = new OptionItem(StringTable.get(27));
		ItemGroup startGroup = new ItemGroup();
		startGroup.setSelectedItem(startItem);
		startGroup.listener = this;
		menuScreen = new AlertView("", (byte) 7);
		menuScreen.setModel(startGroup);

		okItem = new OptionItem(StringTable.get(64));
		ItemGroup alertGroup = new ItemGroup();
		alertGroup.setSelectedItem(okItem);
		alertGroup.listener = this;
		alertScreen = new AlertView("", (byte) 2);
		alertScreen.setModel(alertGroup);
	}

	public final void configure(byte level, boolean mp) {
		// Harder levels withdraw the wrong titles faster.
		interval = 3000 - level * 500;
	}

	public final void setInfo(String title, String round) {
		setTitle(title + " " + round);
	}

	public final void showMenu(ItemGroup group) {
		setModel(group);
	}

	public final int getNumberOfChoices() {
		return 5;
	}

	public final void setChoices(String[] choices, int answerIndex) {
		this.choices = new String[choices.length];
		// The titles are copied, so blanking them in withdraw leaves the caller's array unchanged.
		System.arraycopy(choices, 0, this.choices, 0, choices.length);
		questionList.setItems(this.choices, null, null);
		questionList.selectIndex(0);
		selectedIndex = 0;
	}

	public final void startTimer(int n) {
		// Any earlier timer is cancelled before the new one is made, so only one withdraw task
		// runs at a time.
		remaining = n;
		running = true;
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, not the UI thread.
				withdraw();
			}
		}, interval, interval);
	}

	public final void unpause() {
		running = true;
	}

	public final void stopRunning() {
		running = false;
		stopTimer();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Withdraws one wrong title still shown; when only the answer would be left, time is up.
	 */
	private void withdraw() {
		if (!running || choices == null) {
			return;
		}
		// The run ends at 2, leaving the answer and one wrong title. With n = 5 and a 2000 ms
		// interval, ticks at 2, 4 and 6 s blank three titles and the tick at 8 s ends the
		// question.
		if (remaining <= 2) {
			running = false;
			stopTimer();
			selectedIndex = questionList.getSelectedIndex();
			quiz.pause();
			return;
		}
		// Searches from the bottom up and skips the answer and titles already blanked, so each
		// tick removes exactly one title.
		for (int i = choices.length - 1; i >= 0; i--) {
			if (i != quiz.answerIndex && choices[i].length() > 0) {
				choices[i] = "";
				remaining--;
				// blanked in place: rebuilding the list would move the player's selection to the top
				((ListItem) questionList.items.elementAt(i)).setContent("", null);
				return;
			}
		}
	}

	public final void showResult(short score, byte correct, int total) {
		showResultWithSteps(score, correct, total, null, null);
	}

	public final void showResultWithSteps(short score, byte correct, int total, String[] names, String[] scores) {
		StringBuffer text = new StringBuffer();
		text.append(StringTable.format(108, new String[] { String.valueOf(correct), String.valueOf(total) }))
				.append('\n').append(StringTable.format(106, new String[] { String.valueOf(score) }));
		// names and scores are parallel, and scores must hold at least names.length entries.
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				text.append('\n').append(names[i]).append(": ").append(scores[i]);
			}
		}
		// Marks that the next OK on the alert belongs to this result, so onCommand then starts
		// connecting rather than a new round.
		showingResult = true;
		alertScreen.setType((byte) 2);
		alertScreen.setTitleAndMessage(StringTable.get(121), text.toString());
		alertScreen.disableTimeout();
		AppController2.setCanvas(alertScreen);
	}

	public final void onCommand(OptionItem selected, ItemGroup group) {
		if (selected == startItem) {
			quiz.startPlayback();
		} else if (selected == okItem) {
			if (showingResult) {
				showingResult = false;
				quiz.host.startConnecting();
			} else if (resetPending) {
				resetPending = false;
				quiz.handleError();
			} else {
				quiz.nextRound();
			}
		} else if (selected == retryItem) {
			answer();
		} else if (selected == quitItem) {
			quiz.handleError();
		}
	}

	private void answer() {
		if (!running || choices == null) {
			return;
		}
		selectedIndex = questionList.getSelectedIndex();
		// A withdrawn (blank) title cannot be picked, and the question keeps running.
		if (choices[selectedIndex].length() == 0) {
			return;
		}
		running = false;
		stopTimer();
		// The quiz's answer index, which a restored question sets after its titles.
		if (selectedIndex == quiz.answerIndex) {
			// An answer with all five titles shown passes 5 here.
			quiz.award(remaining);
		} else {
			quiz.pause();
		}
	}

	/**
	 * Interrupted (the canvas hidden): the quiz is left and saved, as the memory game's screen does.
	 */
	public final void onEnter() {
		quiz.handleError();
	}

	public final void onKeyDown(int keyCode) {
		// Key -5 answers directly, without going through the menu.
		if (keyCode == -5) {
			answer();
			return;
		}
		super.onKeyDown(keyCode);
	}

	public final void paint(Graphics g) {
		Theme.drawDefaultWindow(g);
		super.paint(g);
	}
}
