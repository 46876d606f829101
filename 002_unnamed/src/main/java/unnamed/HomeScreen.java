package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Launches the game and gives access to secondary services.
 */
public final class HomeScreen extends WidgetContainer implements ItemChosenListener {

	/** Items shown in the top-level menu. */
	private String playLabel;
	private String continueLabel;
	private String settingsLabel;
	private String helpLabel;
	private String exitLabel;

	private ItemGroup itemGroup;
	private OptionItem selectItem;
	private OptionItem quitItem;

	/** Alert dialog and related items. */
	private OptionItem confirmItem;
	private AlertView alert;
	private ItemGroup alertGroup;

	private ItemList menuList;

	/**
	 * Constructs and initializes options.
	 */
	public HomeScreen() {

		/* Construct top-level menu items. */
		setTitle( StringTable.get( 73 ) );
		continueLabel = StringTable.get( 130 );
		playLabel = StringTable.get( 70 );
		helpLabel = StringTable.get( 99 );
		settingsLabel = StringTable.get( 33 );
		exitLabel = StringTable.get( 96 );
		// Must be set before buildMenuItems, which adds it to the list when the link entry is
		// enabled.
		disconnectLabel = StringTable.get( 145 );
        
		/* Setup scrollable list and populate. */
		menuList = new ItemList();
		buildMenuItems();
		addChild( menuList );

		/* Setup action item group. */
		selectItem = new OptionItem( StringTable.get( 34 ) );
		quitItem = new OptionItem( StringTable.get( 112 ) );
		confirmItem = new OptionItem( StringTable.get( 64 ) );

		itemGroup = new ItemGroup();
		itemGroup.addItem( selectItem );
		itemGroup.setFocusedItem( quitItem );
		itemGroup.listener = this;
		setModel( itemGroup );

		/* Setup alert dialogs. */
		alert = new AlertView( "", (byte) 2 );
		alertGroup = new ItemGroup();
		alertGroup.addItem( confirmItem );
		alertGroup.listener = this;
		alert.setModel( alertGroup );
	}

	/**
	 * Draw with predictable contents.
	 * @param g Raw canvas in offscreen buffer.
	 */
	public final void paint( Graphics g ) {
		Theme.drawDefaultWindow( g );
		super.paint( g );
	}
    
	/**
	 * Builds an available item list depending on resume state.
	 */
	public final void buildMenuItems() {
		Vector itemVector = new Vector();

		/* Continue is offered only when the connection state is positive. */
		if (Screen.getInstance().getConnectionState() > 0) {
			itemVector.addElement( continueLabel );
		}

		itemVector.addElement( playLabel );
		itemVector.addElement( helpLabel );
		itemVector.addElement( settingsLabel );
		itemVector.addElement( exitLabel );

		// Add the link entry when enabled and a URL is set.
		if (!AppController2.moreGamesEnabled || AppController2.moreGamesUrl == null || AppController2.moreGamesUrl.equals("")) {
		} else {
			itemVector.addElement( disconnectLabel );
		}

		/* Copy dynamic array list to static string array. */
		String[] stringArray = new String[itemVector.size()];
		for (int i = 0; i < itemVector.size(); i++) {
			stringArray[i] = (String) itemVector.elementAt( i );
		}

		// The items are replaced each time, so calling this again refreshes the list after the
		// state changes.
		menuList.setArea( Theme.panelHeight );
		menuList.setItems( stringArray, null, null );
	}

	/**
	 * Shows an alert whose message depends on the state thread's result code.
	 */
	public final void openSettings() {

		String message;
		if (StateThread.resultCode == -5) {
			message = StringTable.get( 113 );
		} else {
			message = StringTable.get( 135 );
		}

		this.alert.setMessage( message );
		// The listener is set again because the alert may have been reconfigured elsewhere.
		this.alert.setModel( this.alertGroup );
		AppController2.setCanvas( this.alert );
	}

	/**
	 * Shows an alert with a fixed message.
	 */
	public final void openAbout() {
		this.alert.setMessage( StringTable.get( 109 ) );
		this.alert.setModel( this.alertGroup );
		AppController2.setCanvas( this.alert );
	}

	/**
	 * Shows an alert whose message depends on the state thread's result code.
	 */
	public final void openStatus() {
		if (StateThread.resultCode == -3) {
			this.alert.setMessage( StringTable.get( 62 ) );
		} else {
			this.alert.setMessage( StringTable.get( 109 ) );
		}

		this.alert.setModel( this.alertGroup );
		AppController2.setCanvas( this.alert );
	}

	/**
	 * Does nothing.
	 */
	public final void onEnter() {
	}

	/**
	 * Stops the theme music.
	 */
	public final void onExit() {
		AppController2.stopThemeMusic();
	}

	private String disconnectLabel;

	/**
	 * Handles the menu soft keys and the alert confirmation.
	 * @param selected Incoming OptionItem.
	 * @param group Incoming ItemGroup.
	 */
	public final void onCommand( OptionItem selected, ItemGroup group ) {
		if ( group == this.itemGroup ) {

			if (selected == selectItem) {
				String selectedItem = menuList.getSelectedText();

				// Labels are compared by text, so two labels with the same text would reach the
				// first matching branch.
				if (selectedItem.equals( playLabel )) {
					AppController2.stopThemeMusic();
					AppController2.setCanvas( new IntroScreen() );
					// Both selections reset before a new game.
					ItemEditor.selectedIndex = 0;
					HomeMenu.selectedIndex = 0;

					AppController2.advanceStateIf( (short) 452, 
												  (short) 11 );

				} else if (selectedItem.equals( continueLabel )) {
					AppController2.stopThemeMusic();
					HomeMenu.selectedIndex = 0;

					AppController2.advanceStateIf( (short) 200, 
												  (short) 11 );

				/* Global game settings. */
				} else if (selectedItem.equals( settingsLabel )) {

					AppController2.advanceStateIf( (short) 410, 
												  (short) 11 );
					
				/* Finish player session. */
				} else if (selectedItem.equals( exitLabel )) {

					/* Exit. */
					AppController2.advanceStateIf( (short) 12, 
												  (short) 11 );

				} else if (selectedItem.equals( helpLabel )) {

					/* Get help. */
					AppController2.advanceStateIf( (short) 438, 
												  (short) 11 );

				/* Open the external link. */
				} else if (selectedItem.equals( disconnectLabel )) {
					try {
						// Exits only when the platform reports it must close to open the URL.
						if (AppController2.platformOpen( AppController2.moreGamesUrl )) {
							AppController2.stopThemeMusic();
							AppController2.exitApp();
						}
					} catch( ConnectionNotFoundException e ) {
						e.printStackTrace();
					}
				}
			} else if (selected == quitItem) {
				AppController2.stopThemeMusic();
				AppController2.exitApp();
			}
		} else if (group == alertGroup) {
			if (selected == confirmItem) {
				switch (AppController2.state) {

					// If the state change fails the method returns without rebuilding.
					case 54:
						if (AppController2.advanceStateIf( (short) 11, 
														  (short) 54 )) {
							break;
						}
					return;

					case 407:
						AppController2.advanceStateIf( (short) 16, 
													  (short) 407 );
						return;
					
					// Either state returns home; the second change is tried only when the first
					// does not apply.
					case 513:
					case 530:
						if (! AppController2.advanceStateIf( (short) 11, 
															(short) 513 )) {
							AppController2.advanceStateIf( (short) 11, 
														  (short) 530 );
						}
					break;

					default:
						return;
				}
	    
				/* Dynamically update contents. */
				buildMenuItems();
				AppController2.setCanvas( this );
			}
		}
	}

	/**
	 * Passes the event on to both base handlers.
	 * @param x X-axis coordinate of the pointer.
	 * @param y Y-axis coordinate of the pointer.
	 */
	public final boolean onPointerDown( int x, int y ) {
		// A press is forwarded to both base handlers immediately, before the release test in
		// onPointerPressed.
		super.onPointerDown( x, y );
		super.onPointerPressed( x, y );
		return true;
	}
	
	/**
	 * Records the pointer position.
	 * @param x X-axis coordinate of the pointer.
	 * @param y Y-axis coordinate of the pointer.
	 */
	private int pointerX, pointerY;
	public final boolean onPointerDrag( int x, int y ) {

		pointerX = x;
		pointerY = y;

		return super.onPointerDrag( x, y );
	}
    
	/**
	 * Triggers a command only when the pointer stayed near its recorded position.
	 * @param x X-axis coordinate of the pointer.
	 * @param y Y-axis coordinate of the pointer.
	 */
	public final boolean onPointerPressed( int x, int y ) {
		// A release within 9 pixels of the last drag position counts as a tap.
		if (Math.abs( pointerX - x ) < 10 &&
			Math.abs( pointerY - y ) < 10) {

			if (super.onPointerPressed( x, y )) {

				// The tapped entry is run as Select runs it; the group's middle slot is empty.
				onCommand( selectItem, getModel() );

				return true;
			} else if (MainCanvas.inRightSoftKeyZone( x, y )) {

				onCommand( getModel().focusedItem, getModel() );

				return true;
			} else {
				return false;
			}
		} else {
			super.onPointerPressed( x, y );
			return false;
		}
	}
}
