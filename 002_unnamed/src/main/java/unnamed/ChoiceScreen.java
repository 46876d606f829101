package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * High-score categories: single player, then teams of 2, 3 and 4 players. Choosing one loads its
 * tables (439 -> 440); back returns to the main menu.
 */
public final class ChoiceScreen extends WidgetContainer implements ItemChosenListener {
	private final ScoreManager manager;
	private final ItemList categoryList;
	private final OptionItem selectItem;
	private final OptionItem backItem;

	public ChoiceScreen( ScoreManager manager ) {
		this.manager = manager;
		setTitle( StringTable.get( 98 ) );

		categoryList = new ItemList();
		categoryList.setArea( Theme.panelHeight );
		// Row order is the index: 0 is single player, and rows 1 to 3 are teams of index + 1
		// players.
		categoryList.setItems( new String[] {
				StringTable.get( 30 ),
				StringTable.getString( 16, new String[] { "2" } ),
				StringTable.getString( 16, new String[] { "3" } ),
				StringTable.getString( 16, new String[] { "4" } ) }, null, null );
		addChild( categoryList );

		selectItem = new OptionItem( StringTable.get( 34 ) );
		backItem = new OptionItem( StringTable.get( 138 ) );
		ItemGroup group = new ItemGroup();
		group.addItem( selectItem );
		// Back takes the focused slot; select is the only other command.
		group.setFocusedItem( backItem );
		group.listener = this;
		setModel( group );
	}

	/**
	 * Shown from the main menu: the list starts at single player.
	 */
	public final void onBack() {
		showList();
	}

	public final void showList() {
		categoryList.selectIndex( 0 );
		AppController2.setCanvas( this );
	}

	public final void showMultiplayerList() {
		// A player count of 1 to 4 selects rows 0 to 3. A count of 0 would give -1.
		categoryList.selectIndex( manager.playerCount - 1 );
		AppController2.setCanvas( this );
	}

	public final void onCommand( OptionItem selected, ItemGroup group ) {
		if (selected == selectItem) {
			int index = categoryList.getSelectedIndex();
			// The tables shown are the chosen category's, not the last game's.
			manager.singlePlayer = false;
			// Row 0 gives the single-player tables with a count of 1; row 2 gives teams of 3.
			manager.multiplayer = index > 0;
			manager.playerCount = index + 1;
			AppController2.advanceStateIf( (short) 440, (short) 439 );
		} else if (selected == backItem) {
			// singlePlayer is set again only when the move to the menu actually happened.
			if (AppController2.advanceStateIf( (short) 16, (short) 439 )) {
				manager.singlePlayer = true;
			}
		}
	}

	public final void paint( Graphics g ) {
		Theme.drawDefaultWindow( g );
		super.paint( g );
	}
}
