package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One high-score table with the new entry marked, shown after a name was entered; OK returns to
 * the main menu.
 */
public final class ItemSelectionScreen extends ModelScreen implements ItemChosenListener {
	private final OptionItem okItem;
	private String[] names;
	private short[] scores;
	private int highlight;

	public ItemSelectionScreen( ScoreManager owner ) {
		okItem = new OptionItem( StringTable.get( 64 ) );
		ItemGroup group = new ItemGroup();
		group.setFocusedItem( okItem );
		group.listener = this;
		setModel( group );
	}

	/**
	 * The arrays are kept as given. Names must be at least as long as scores, and a name may be
	 * null.
	 */
	public final void setOptions( String caption, String[] names, short[] scores, int highlight ) {
		setTitle( caption );
		this.names = names;
		this.scores = scores;
		this.highlight = highlight;
	}

	public final void onCommand( OptionItem selected, ItemGroup group ) {
		if (selected == okItem) {
			AppController2.advanceStateIf( (short) 16, AppController2.state );
		}
	}

	public final void paint( Graphics g ) {
		Theme.drawDefaultWindow( g );
		g.setFont( Theme.bodyFont );
		// Same row geometry as the high-score tabs: rows 33 pixels apart from y 80.
		for (int i = 0; i < scores.length; i++) {
			// A highlight outside the rows, such as -1, marks none.
			if (i == highlight) {
				g.setColor( Theme.selectionColor );
				// Rows are 33 pixels apart: row 2 sits at y 146.
				g.fillRoundRect( 25, 80 + (i * 33), 200, 20, 14, 14 );
			}
			g.setColor( Theme.fontColor );
			// An empty slot shows as dashes.
			g.drawString( names[i] != null ? names[i] : "---", 32, 80 + (i * 33), Graphics.LEFT | Graphics.TOP );
			g.drawString( String.valueOf( scores[i] ), 210, 80 + (i * 33), Graphics.RIGHT | Graphics.TOP );
		}
	}
}
