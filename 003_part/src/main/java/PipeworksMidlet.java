import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PipeworksMidlet extends MIDlet {

	// Pointer to the only instance of the game
	public static PipeworksMidlet instance = null;

	// Current game screen
	private Displayable currentScreen = null;

	// Highscore canvas
	public static HighScoreCanvas highScoreCanvas;

	// Pointer to current Tickable canvas for pause notifications
	public static Tickable currentCanvas = null;

	public PipeworksMidlet() {
		super();
	}

	protected void startApp() {
		// Start the app when it first launches
		if (instance == null) {
			// Set before any setup, so a later startApp call after a pause takes the resume branch
			// instead of rebuilding screens.
			instance = this;
			try {
				// Create the highscore canvas
				highScoreCanvas = new HighScoreCanvas(this);

				// Read in game settings from the manifest
				String settingValue;

				// Initial speed
				settingValue = this.getAppProperty("initialSpeed");
				// getAppProperty returns null for a missing attribute, and parseInt of null throws
				// NumberFormatException, so an absent setting also falls back to 600.
				try {	GameSettings.initialSpeed  = Integer.parseInt(settingValue); }
				catch (NumberFormatException nfe) { GameSettings.initialSpeed = 600; }

				// Speed increment per level
				settingValue = this.getAppProperty("speedIncrementationPerLevel");
				try {	GameSettings.speedIncrement  = Integer.parseInt(settingValue); }
				catch (NumberFormatException nfe) { GameSettings.speedIncrement = 100; }

				// Minimal speed
				settingValue = this.getAppProperty("minimalSpeed");
				try {	GameSettings.minimalSpeed  = Integer.parseInt(settingValue); }
				catch (NumberFormatException nfe) { GameSettings.minimalSpeed = 100; }

				// Load actual data
				GameState.loadData();

				// Initialize main menu
				MainCanvas screen = new MainCanvas(this);
				Display.getDisplay(this).setCurrent(screen);
			}
			catch (Exception ex) { ex.printStackTrace(); showError(ex.toString()); }
		}
		else {
			// Resume the app from paused state, set game status if possible
			if (currentCanvas != null)
				currentCanvas.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		// Destroy the app
		if (MainCanvas.hasSave) {
			// Auto-increment level if needed (otherwise user would die on loading save game after a level clear)
			if (GameState.levelCleared) {
				// Saving the cleared level itself would reload a finished board, so the save
				// advances to the next level first.
				GameState.level++;
				GameState.loadLevel();
			}
			
			// Persist stored data
			GameState.saveGame();
		}
		
		// Save settings
		MainCanvas.saveSettings();
		
		// Cleared so that a fresh startApp in the same VM runs full initialisation again.
		instance = null;
	}

	protected void pauseApp() {
		// Notify current screen that we are going down
		if (currentCanvas != null)
			currentCanvas.pause();
	}

	/**
	 * Requires startApp to have run; instance is null before that and after destroyApp.
	 */
	public static void quit() {
		// Quit the app
		instance.notifyDestroyed();
	}

	private void showError(String message) {
		// Show a no-escape, fatal alert
		Alert alertBox = new Alert("fatal error!", message, null, AlertType.ERROR);
		// FOREVER with no next screen leaves the alert up until the user dismisses it; nothing
		// else is shown after a startup failure.
		alertBox.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alertBox);
	}

	public final void startGame() {
		// Start a new game
		try {
			currentScreen = new GameState(this);
			// The GameState is both the screen and its own game loop thread.
			new Thread((GameState)currentScreen).start();
		}
		catch (Exception ex) { ex.printStackTrace(); showError(ex.toString()); }
	}
}
