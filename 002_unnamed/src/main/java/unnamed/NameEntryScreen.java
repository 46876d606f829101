package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Name entry for a new high score. OK stores the name (444, submit); Cancel leaves the dialog open,
 * so only the table is shown (450).
 */
public final class NameEntryScreen implements CommandListener {
	/**
	 * Static, so isDialogOpen answers for every instance; only OK and resetDialog clear it, so
	 * after Cancel it stays true.
	 */
	private static boolean dialogOpen;
	private final TextBox nameBox;
	private final Command okCommand;
	private String name;

	public NameEntryScreen() {
		// At most 8 characters; the box starts empty until showEntry fills it.
		nameBox = new TextBox( StringTable.get( 3 ), "", 8, TextField.ANY );
		okCommand = new Command( StringTable.get( 64 ), Command.OK, 1 );
		Command cancelCommand = new Command( StringTable.get( 136 ), Command.CANCEL, 2 );
		nameBox.addCommand( okCommand );
		nameBox.addCommand( cancelCommand );
		nameBox.setCommandListener( this );
	}

	public final void showEntry( String defaultName, short score ) {
		if (defaultName == null || defaultName.length() == 0) {
			defaultName = StringTable.get( 59 );
		}
		name = defaultName;
		nameBox.setString( defaultName );
		dialogOpen = true;
		// The box hides the game canvas (hideNotify): a wait screen under it, not the finished game,
		// takes that as an interruption.
		AppController2.setCanvas( new IntroScreen() );
		AppController2.getDisplay().setCurrent( nameBox );
	}

	public final String getName() {
		return name;
	}

	public static boolean isDialogOpen() {
		return dialogOpen;
	}

	public static void resetDialog() {
		dialogOpen = false;
	}

	public final void commandAction( Command c, Displayable d ) {
		if (c == okCommand) {
			String text = nameBox.getString().trim();
			// A blank entry keeps the default name, so getName never gives empty text after
			// showEntry.
			if (text.length() > 0) {
				name = text;
			}
			dialogOpen = false;
		}
		// OK and Cancel both go back to the game screen; only the flag tells them apart.
		AppController2.showGameScreen();
		ScoreManager.checkConnection();
	}
}
