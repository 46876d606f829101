package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays important information about the game.
 */
public final class MainMenuScreen extends WidgetContainer implements ItemChosenListener {

	/** Strings used by the ItemList. */
	private final String[] menuLabels;

	/** Action buttons. */
	private final ItemGroup group;
	/**
	 * One back item is shared by both groups; onCommand tells them apart by the group argument.
	 */
	private final OptionItem selectItem;
	private final OptionItem backItem;

	/** Used to display content. */
	private final ItemGroup backGroup;
	private final ScrollableText textView;
    
	/** Item display. */
	private final ItemList menuList;
    
	/**
	 * Initializes screen defaults.
	 */
	public MainMenuScreen() {

		/* Setup layout. */
		setTitle( StringTable.get( 95 ) );

		/* Create label array for item list. */
		menuLabels = new String[5];

		menuLabels[0] = StringTable.get( 51 );
		menuLabels[1] = StringTable.get( 43 );
		menuLabels[2] = StringTable.get( 86 );
		menuLabels[3] = StringTable.get( 37 );
		menuLabels[4] = StringTable.get( 75 );
        
		menuList = new ItemList();
		menuList.setArea( Theme.panelHeight );
		// Five fixed labels, matching the five content cases in onCommand.
		menuList.setItems( menuLabels, null, null );

		/* Create list and item group. */
		addChild( menuList );
        
		selectItem = new OptionItem( StringTable.get( 34 ) );
		backItem = new OptionItem( StringTable.get( 138 ) );

		group = new ItemGroup();
		group.addItem( selectItem );
		group.setFocusedItem( backItem );
		group.listener = this;
		setModel( group );
        
		/* Single-button group for the text screen. */
		backGroup = new ItemGroup();
		backGroup.setFocusedItem( backItem );
		backGroup.listener = this;

		// Initialize singleton scrollable text screen.
		if (ServiceLocator.shared == null) {
			ServiceLocator.shared = new ScrollableText( "", "" );
		}

		// Dynamically set all title and text contents at display time.
		ServiceLocator.shared.setTitle( "" );
		ServiceLocator.shared.setText( "" );
		textView = ServiceLocator.shared;
		textView.setModel( backGroup );
	}

	/**
	 * Initiates display of requested content.
	 * @param selected Incoming OptionItem.
	 * @param group Incoming ItemGroup.
	 */
	public final void onCommand( OptionItem selected, ItemGroup group ) {
		if (group == this.group) {
			if (selected == selectItem) {
               
				// Content opens only if the state moves from 13 to 14, and back from 14 to 13
				// returns here.
				if (AppController2.advanceStateIf( (short) 14, (short) 13 )) {

					MainMenuScreen menuService = this;
					String content = "";
					String title = "";

					switch (menuList.getSelectedIndex()) {
						case 0:
							content = StringTable.get( 149 );
							title = StringTable.get( 50 );
							break;

						case 1:
							// Fixed numbers are passed as strings into placeholders of the text.
							content = StringTable.get( 148,
														new String[] { String.valueOf( 5 ),
																	   String.valueOf( 5 ) });
							title = StringTable.get( 42 );
							break;

						case 2:
							content = StringTable.get( 151,
														new String[] { String.valueOf( 6 ),
																	   String.valueOf( 4 ),
																	   String.valueOf( 2 ),
																	   String.valueOf( 8 ),
																	   String.valueOf( 5 ) });
							title = StringTable.get( 85 );
							break;

						case 3:
							content = StringTable.get( 147 );
							title = StringTable.get( 36 );
							break;

						case 4:
							content = StringTable.get( 150,
														new String[] { String.valueOf( 10 ),
																		String.valueOf( 7 ) });
							title = StringTable.get( 74 );
							break;

						default: break;
					}

					/* Display output. */
					menuService.textView.setTitle( title );
					menuService.textView.setText( content );
                    
					AppController2.setCanvas( menuService.textView );
				}
			} else if (selected == backItem) {
				AppController2.advanceStateIf( (short) 16, (short) 13 );
			}
		} else if (group == backGroup && selected == backItem
				&& AppController2.advanceStateIf( (short) 13, (short) 14 )) {
			AppController2.setCanvas( this );
		}
	}

	/**
	 * Records the pointer position.
	 * @param x X-axis coordinate of the pointer.
	 * @param y Y-axis coordinate of the pointer.
	 */
	private int pointerX, pointerY;
	/**
	 * The last drag position is the reference used by onPointerPressed to tell a tap from the end
	 * of a scroll.
	 */
	public final boolean onPointerDrag( int x, int y ) {

		pointerX = x;
		pointerY = y;

		return super.onPointerDrag( x, y );
	}
    
	/**
	 * Draws the default window background, then the children.
	 */
	public final void paint( Graphics g ) {
		Theme.drawDefaultWindow( g );
		super.paint( g );
	}

	/**
	 * Triggers a command only when the pointer stayed near its recorded position.
	 * @param x X-axis coordinate of the pointer.
	 * @param y Y-axis coordinate of the pointer.
	 */
	public final boolean onPointerPressed( int x, int y ) {
		// A release more than 9 pixels from the last drag position counts as a scroll and triggers
		// no command.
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
			// The event still reaches the base handler so its pointer state stays consistent.
			super.onPointerPressed( x, y );
			return false;
		}
	}
}
