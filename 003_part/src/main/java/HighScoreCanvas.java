import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

// Highscore screen
public final class HighScoreCanvas extends GameCanvas implements Tickable, CommandListener, ItemStateListener {

	
	private Font font = Font.getFont(0,0,0);
	private String emptySlotText = Text.get(37);
	
	private Command okCommand = new Command(Text.get(3), Command.SCREEN, 1);
	private Command backCommand;
	
	private Displayable returnScreen = null;
	
	// High-score table: names and scores, row 0 holds the stored list
	private String[][] names;
	private int[][] scores;
	private int editIndex;

	// TextBox for name entry
	private TextField nameField;
	// Highscore background image
	private static Image background;

	// Stored player name
	private String playerName = "";

	// Sprites
	private static AnimatedSprite guySprite;
	
	private byte[] spriteSequence = { 2, 3 };
	
	public final void pause() { }
	
	// Unsets this screen as active canvas on the midlet
	public final void hideNotify() {
		PipeworksMidlet.currentCanvas = null;
	}

	// Sets this screen as active canvas on the midlet
	public final void showNotify() {
		PipeworksMidlet.currentCanvas = this;
	}
	
	// Initialization code
	public HighScoreCanvas(PipeworksMidlet midlet) throws IOException {
		// Initialize canvas
		super(false);
		new Command(Text.get(3), Command.SCREEN, 1);
		new Command(Text.get(6), Command.BACK, 1);
		setFullScreenMode(true);
		
		// Grab the display
		Display display = Display.getDisplay(midlet);
		
		// Create the commands
		this.backCommand = new Command(Text.get(7), Command.BACK, 1);

		// Initialize the highscore array
		names = new String[2] [6];
		scores = new int[2] [6];

		// Create the guy sprite
		guySprite = new AnimatedSprite("guy");
		guySprite.setPosition(3, 0);
		guySprite.setSequence(spriteSequence);
		
		// Load tiles and create highscore screen frame
		Image tiles = Image.createImage("/images/bgtiles.png");
		SpriteFrame frame = new SpriteFrame(tiles, 0, 0, 32, 32);

		// Create the highscore screen 
		background = Image.createImage("/images/highscore.png");

		// Clear existing names and scores
		for (int x = 0; x < 6; x++) {
			scores[0][x] = 0x00;
			names[0][x] = "";
			scores[1][x] = 0x00;
			names[1][x] = "";
		}			
		
		// Try to open and read existing name and score data
		try {
			// Open the store
			RecordStore recordStore = RecordStore.openRecordStore("Pipeworks HighScore", true);
			
			
			// If there is no data, create and default and return
			if (recordStore.getNumRecords() != 1) {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("Pipeworks HighScore");
				recordStore = RecordStore.openRecordStore("Pipeworks HighScore", true);
				
				// Clear existing names and scores
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				for (int x = 0; x < 6; x++) {
					scores[0][x] = 0x00;
					names[0][x] = "";
					// Record layout: six pairs of int score and UTF name, then the UTF player
					// name. Load and both saves must keep this order.
					dataStream.writeInt(0);
					dataStream.writeUTF("");
				}
				
				// Store the player name
				dataStream.writeUTF(playerName);
				byte[] data = byteStream.toByteArray();
				recordStore.addRecord(data, 0x00, data.length);
				recordStore.closeRecordStore();
				return;
			}
	
			// Get the stored data and read out scores an names
			ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream dataStream = new DataInputStream(byteStream);
			for (int x = 0; x < 6; x++) {
				scores[0][x] = dataStream.readInt();
				names[0][x] = dataStream.readUTF();
			}
			playerName = dataStream.readUTF();
			recordStore.closeRecordStore();
		}
		catch (Exception exc) {
			System.out.println(exc.toString());
			exc.printStackTrace();
		}
		return;
	}

	// Called if an item is chosen
	public final void commandAction(Command command, Displayable screen) {
		// Command was 'OK' on the textbox
		if (command == this.okCommand) {
			// Commit the entered name
			try {
				// Save
				playerName = nameField.getString();
				names[0][editIndex] = playerName;
				
				// Open the store to save data
				RecordStore recordStore = RecordStore.openRecordStore("Pipeworks HighScore", true);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
	
				// Store the highest scores
				for (byte x = 0x00; x < 6; x++) {
					dataStream.writeInt(scores[0][x]);
					dataStream.writeUTF(names[0][x]);
				}
	
				// Store the player name
				dataStream.writeUTF(playerName);
				// Write the data
				byte[] data = byteStream.toByteArray();
				// Overwrites record 1, which relies on the constructor having created exactly one
				// record.
				recordStore.setRecord(1, data, 0x00, data.length);
				recordStore.closeRecordStore();
				// Tell the gamestate we are back
				GameState.highScoreSaved = true;
			}
			catch (Exception exc) {
				System.out.println(exc.toString());
				exc.printStackTrace();
			}
			// Show the highscore list
			MainCanvas.switchTo(this);

		}
		// Command was "back"
		if (command == this.backCommand) {
			MainCanvas.switchTo(null);
		}
	}

	// Display highscores and GUI
	public final void paint(Graphics g) {
		int ypos;
		// Draw highscore canvas
		g.setFont(Font.getFont(0, 1, 0x08));
		ypos = 100;

		g.setClip(0, 0, this.getWidth(), this.getHeight());

		
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		
		// Draw the title and the guy
		g.setColor(-1);
		g.setFont(Font.getFont(0x00, 0x01, 0));
		g.drawString(Text.get(34), 110, 5, Graphics.TOP | Graphics.HCENTER);
		guySprite.draw(g, 0, 0);
		g.setFont(font);
		
		g.setColor(-1);
		// Draw each of the highscore
		for (byte x = 0; x < 6; x++) {
			// An empty name with zero score marks an unused slot and shows emptySlotText. An
			// empty name with a score shows blank.
			if (names[0][x] != null && names[0][x].equals(""))
				if (scores[0][x] == 0)
					g.drawString((" " + emptySlotText), 3, ypos + 10, Graphics.BOTTOM  | Graphics.LEFT);
				else
					g.drawString(" ", 3, ypos + 10, Graphics.BOTTOM  | Graphics.LEFT);
			else
				g.drawString((" " + names[0][x]), 3, ypos + 10, Graphics.BOTTOM  | Graphics.LEFT);
			g.drawString((scores[0][x] + ""), this.getWidth() - 2 -1, ypos + 10, Graphics.BOTTOM  | Graphics.RIGHT);
			// Rows are 18 pixels apart from y 100, so six rows end near y 200.
			ypos = ypos + 18;
		}
		// Draw 'Back' message
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(Text.get(7), 238, 296, Graphics.TOP | Graphics.RIGHT);
		
	}

	// Called when the player has died. Input new highscore
	public final boolean submitScore(int score, Displayable returnScreen) {
		// Store the return screen for later use
		this.returnScreen = returnScreen;

		// Determine where to insert it into the list, if at all
		for (byte x = 0x00; x < 6; x++) {
			// Strictly greater, so an equal score ranks below the existing entry. A score of 0
			// never enters.
			if (score > scores[0][x]) {
				// Move down and overwrite
				for (byte y = 5; y > x; y--) {
					scores[0][y] = scores[0][y -1];
					names[0][y] = names[0][y - 1];
				}

				// Fill the empty slot
				editIndex = x;

				scores[0][x] = score;
				
				Form nameForm = new Form(Text.get(34));
				// The rank is shown one-based.
				String[] format = {x+1+"", score+""};
				nameForm.append(Text.get(14));
				nameField = new TextField(Text.get(15, format), playerName, 10, TextField.ANY);
				nameForm.setItemStateListener(this);
				nameForm.append(nameField);
				nameForm.addCommand(okCommand);
				nameForm.setCommandListener(this);
				
				MainCanvas.switchTo(nameForm);

				return true;
			}
		}
		// Not in the list
		return false;
	}

	// Shows the highscore screen for showing the highscores
	public final void showCanvas(Displayable returnScreen) {
		// Store the return screen for later use
		this.returnScreen = returnScreen;
		// Show the highscore canvas
		MainCanvas.switchTo(this);
	}
	
	// Process keypresses
	protected final void keyPressed(int keyCode) {
		// Test for back click (right soft key)
		if (keyCode == -7) {
			// Clears the flag so leaving from here does not count as a save that just happened.
			GameState.highScoreSaved = false;
			GameState.highScoreShown = false;
			MainCanvas.switchTo(returnScreen);
		}
	}
	
	
	// Advance the guy sprite
	public static void updateGuy() {
		guySprite.advance();
	}
	
	public final void itemStateChanged(Item item) {
		// Get the font to use with name field
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		// Check if the change occured in the name field, and if so if it was too long
		String text;
		// Only names wider than 150 pixels in small bold system font are cut back one character at
		// a time.
		if (item.equals(nameField) && (text = nameField.getString()) != null && text.length() > 1 && font.stringWidth(text) > 150) {
			// Shorten the text until it fits
			int subIndex = text.length() - 1;
			while (subIndex > 0 && font.stringWidth(text.substring(0, subIndex)) > 150)
				subIndex--;
			
			// If no prefix fits, the field is emptied.
			nameField.setString(subIndex > 0 ? text.substring(0, subIndex) : "");
		}
	}
}
