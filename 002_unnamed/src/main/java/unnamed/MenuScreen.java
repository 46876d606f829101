package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Highscore screen with three tabs, each backed by one ScoreTable; the selected row and the tab's
 * menuType are handed to the owning ScoreManager when an entry is chosen.
 */
public final class MenuScreen extends TabContainer implements ItemChosenListener {
    /** Currently selected item index. */
    public int selectedIndex2;

    /* ---- References ---- */
    /** First score tab. */
    public TabPanel firstTab;
    /** Second score tab. */
    public TabPanel secondTab;
    /** Third score tab. */
    public TabPanel thirdTab;

    private OptionItem backItem;
    private OptionItem selectItem;
    private ItemGroup itemGroup;
    private OptionItem settingsItem;
    private ItemGroup settingsGroup;

    /**
     * Receives the selected row and level on a successful select, and supplies listView and tablesScreen
     * for navigation.
     */
    private ScoreManager owner;

    /** Score table shown on the first tab. */
    public ScoreTable easyTable;
    /** Score table shown on the second tab. */
    public ScoreTable normalTable;
    /** Score table shown on the third tab. */
    public ScoreTable hardTable;
    /** Score labels. */
    public String[] itemLabels;
    /** Score values. */
    public short[] itemValues;

    /** Index of the score table being shown. */
    public byte menuType;
    /**
     * Anchors and x positions are swapped for right-to-left text so labels and values trade sides
     * of the 32..210 span.
     */
    private int labelAnchor;
    private int valueAnchor;
    private int labelX;
    private int valueX;

    /** 
     * Whether the pointer is being dragged over an item.
     */
    private boolean pointerHeld;

    /**
     * Constructs and initializes the menu screen layout.
     *
     * @param parent reference back to the highscore entry controller
     */
    public MenuScreen( ScoreManager parent ) {
        // Must be assigned before any command can arrive, since every onCommand branch
        // dereferences it.
        owner = parent;

        /* Setup screen. */
        setTitle( StringTable.get( 98 ) );

        /* Create and register tabs. */
        firstTab = new TabPanel( StringTable.get( 39 ) );
        secondTab = new TabPanel( StringTable.get( 67 ) );
        thirdTab = new TabPanel( StringTable.get( 111 ) );

        // Tab order fixes the tab index that onTabChanged maps to the first, second and third
        // tables.
        addTab( firstTab );
        addTab( secondTab );
        addTab( thirdTab );

        /* Initialize option items. */
        backItem = new OptionItem( StringTable.get( 138 ) );
        selectItem = new OptionItem( StringTable.get( 34 ) );

        /* Initialize and register item group. */
        itemGroup = new ItemGroup();
        itemGroup.addItem( selectItem );
        itemGroup.setFocusedItem( backItem );
        itemGroup.listener = this;
        setModel( itemGroup );

        // The screen starts disabled.
        this.focused = false;

        settingsItem = new OptionItem( StringTable.get( 64 ) );
        // This group is never added as a child; it only receives the alert's confirmation through
        // showLoadError.
        settingsGroup = new ItemGroup();
        settingsGroup.addItem( settingsItem );
        settingsGroup.listener = this;

        /* Register item group. */
        firstTab.setModel( itemGroup );
        // The same itemGroup instance is added to every tab so the select and back keys stay the
        // same whichever tab is shown.
        secondTab.setModel( itemGroup );
        thirdTab.setModel( itemGroup );

        /* Setup orientation variables. */
        if (MainCanvas.isRtl()) {
            labelAnchor = Graphics.RIGHT | Graphics.TOP;
            valueAnchor = Graphics.LEFT | Graphics.TOP;
            labelX = 210;
            valueX = 32;
        } else {
            labelAnchor = Graphics.LEFT | Graphics.TOP;
            valueAnchor = Graphics.RIGHT | Graphics.TOP;
            labelX = 32;
            valueX = 210;
        }
    }

    /**
     * Re-adds the item group upon entering the screen.
     */
    public final void onShow() {
        // The item group is added again on every show, and soft keys are refreshed so a zero-score
        // row is not offered for selection.
        super.onShow();
        setModel( itemGroup );
        updateSoftKeys();
    }

    /**
     * Moves the selection on left and right keys, then passes the key on.
     * @param key Currently pressed key.
     */
    public final void onKeyDown( int key ) {
        switch (key) {
            case -2:
                /* Update selection. */
                if (selectedIndex2 == 4) { selectedIndex2 = 0; } else { selectedIndex2++; }
                updateSoftKeys();
                break;
            case -1:
                /* Update selection. */
                if (selectedIndex2 == 0) { selectedIndex2 = 4; } else { selectedIndex2--; }
                updateSoftKeys();
                break;
            default: break;
        }

        /* Pass control. */
        super.onKeyDown( key );
    }

    /**
     * itemValues must be set, normally by onTabChanged, before this runs or it throws. A zero
     * score means an empty slot, so select is taken away instead of offered.
     */
    private void updateSoftKeys() {
        if (itemValues[selectedIndex2] == 0) {
            itemGroup.clearItems();
        } else {
            itemGroup.addItem( selectItem );
        }
    }

    /**
     * Renders a custom highlighted item selection.
     * @param g Raw canvas in offscreen buffer.
     */
    public final void paint( Graphics g ) {
        super.paint( g );

        int lastClipX; // Tracks clipping region changes.
        int lastClipY;
        int lastClipWidth;
        int lastClipHeight;

        /* Override clipping region. */
        lastClipX = g.getClipX();
        lastClipY = g.getClipY();
        lastClipWidth = g.getClipWidth();
        lastClipHeight = g.getClipHeight();
        // Clips to the list panel so the highlight and rows cannot draw over the title or soft
        // keys.
        g.setClip( 22, 40, 200, Theme.panelHeight);

        // Rows are 33 pixels apart starting at y 80, the same geometry hitTestItem uses.
        for (int i = 0; i < itemValues.length; i++) {
            /* Paint highlight strip around selected item. */
            if (!(i != selectedIndex2  || AppController2.hasPointerScreen() && !pointerHeld)) {
                g.setColor( Theme.selectionColor );
                g.fillRoundRect( 22 + 3, 80 + (i * 33), 200, 20, 14, 14 ); 
                g.setColor( 0x606060 );
                // The three offset outlines give the highlight a thicker border.
                g.drawRoundRect( 22 + 3, 80 + (i * 33), 200 + 1, 20, 10, 10);
                g.drawRoundRect( 22 + 3, 80 + (i * 33) + 1, 200, 18, 10, 10);
                g.drawRoundRect( 22 + 3 + 1, 80 + (i * 33) + 1, 200, 18, 10, 10);
            }

            /* Paint item labels. */
            g.setColor( Theme.fontColor );
            g.setFont( Theme.bodyFont );

            /* Paint item info. */
            if (itemLabels[i] != null) {
                // Text sits at 33 + 47 = 80 + i*33, the top of row i.
                g.drawString( itemLabels[i], labelX, 33 + 47 + (i * 33), labelAnchor);
                g.drawString( itemValues[i] + "", valueX, 33 + 47 + (i * 33), valueAnchor );
            } else {
                // A slot with no name shows "---" but still prints its score.
                g.drawString( "---", labelX, 33 + 47 + (i * 33), labelAnchor);
                g.drawString( itemValues[i] + "", valueX, 33 + 47 + (i * 33), valueAnchor );
            }
        }

        /* Restore it. */
        g.setClip( lastClipX, lastClipY, lastClipWidth, lastClipHeight );
    }

    /** 
     * Handles interaction from onscreen, finger-friendly soft keys.
     * @param selected Currently selected handler.
     * @param group Currently selected caller.
     */
    public final void onCommand( OptionItem selected, ItemGroup group ) {
        if (group == settingsGroup) {
            if (selected == settingsItem) {
                // In state 528 the alert leads back to the score list; any other state returns to
                // the tables without changing state.
                if (AppController2.state == 528) {
                    if (owner.multiplayer) {
                        AppController2.advanceStateIf( (short) 439, (short) 528 );
                        owner.listView.showMultiplayerList();
                    } else {
                        owner.listView.showList();
                        AppController2.advanceStateIf( (short) 439, (short) 528 );
                    }
                } else {
                    /*
                     * Return to the tables. Do not advance state.
                     */
                    AppController2.setCanvas( owner.tablesScreen );
                }
            }
        } else {
            if (selected == backItem) {
                if (owner.multiplayer) {
                    // Navigation happens only if the state moves from 443 to 439, so a press in
                    // another state is ignored.
                    if (AppController2.advanceStateIf( (short) 439, (short) 443 )) {

                        owner.listView.showMultiplayerList();
                    }
                } else {
                    if (AppController2.advanceStateIf( (short) 439, (short) 443 )) {

                        owner.listView.showList();
                    }
                }
            } else if (selected == selectItem) {
                ScoreManager scores = owner;
                // Copied before the state change so the values handed to the owner are the ones in
                // effect when select was pressed.
                byte menuType = this.menuType;
                int selectedIndex = this.selectedIndex2;

                /* Try to advance state. */
                if (AppController2.advanceStateIf( (short) 446, (short) 443 )) {

                    scores.selectedIndex = selectedIndex;
                    scores.level = menuType;
                }
            }
        }
    }

    /**
     * Moves the selection to the item under the pointer.
     * @param x X-axis coordinate of the pointer.
     * @param y Y-axis coordinate of the pointer.
     */
    protected final boolean onPointerDrag( int x, int y ) {
        int hitIndex;

        if ((hitIndex = hitTestItem( x, y )) != -1) {
            // Stepping through onKeyDown keeps the soft keys updated at each move; because
            // hitIndex is between 0 and the last row, the loop ends without wrapping.
            while (hitIndex != selectedIndex2) {
                onKeyDown( hitIndex > selectedIndex2 ? -2 : -1 );
            }

            // Enables the highlight in paint for pointer screens.
            pointerHeld = true;
        }

        return true;
    }

    /**
     * Clears the held-pointer flag.
     * @param x X-axis coordinate of the pointer.
     * @param y Y-axis coordinate of the pointer.
     */
    protected final boolean onPointerDown( int x, int y ) {
        // A new touch hides the highlight until the pointer drags.
        pointerHeld = false;
        return true;
    }

    /**
     * Handles a pointer press on the soft keys or on a list item.
     * @param x X-axis coordinate of the pointer.
     * @param y Y-axis coordinate of the pointer.
     */
    public final boolean onPointerPressed( int x, int y ) {    
        int hitIndex;

        /* Reset pointer state. */
        pointerHeld = false;

        /* First check group, hit testing the regular way. */
        if (!super.onPointerPressed( x, y )) {
            /* See if we hit active soft key area. */
            if (MainCanvas.inRightSoftKeyZone( x, y )) {
                // The right soft key acts on the focused item even when the group did not take the
                // press.
                onCommand( getModel().focusedItem, getModel() );
                return true;
            }

            /* Vertical hit testing. */
            if ((hitIndex = hitTestItem( x, y )) != -1) {
                while (hitIndex != selectedIndex2) {
                    onKeyDown(hitIndex > selectedIndex2 ? -2 : -1);
                }

                /* Activate the entry if it has a score. */
                if (itemValues[selectedIndex2] != 0) {
                    onCommand( getModel().selectedItem, getModel() );
                }

                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the index of the item under the pointer, or -1.
     * @param x X-axis coordinate of the pointer.
     * @param y Y-axis coordinate of the pointer.
     */
    private int hitTestItem( int x, int y ) {
        // Soft key zones overlap the list area and take priority over row hits.
        if (MainCanvas.inLeftSoftKeyZone( x, y ) || MainCanvas.inMiddleSoftKeyZone( x, y )) {
            return -1;
        } else {
            for (int i = 0; i < itemValues.length; i++) {
                // Row i covers y from 80 + i*33 to 80 + (i+1)*33, exclusive; row 1, for example,
                // is 113 < y < 146.
                if (x > 22 && x < 222 && y > 80 + (i * 33) && y < 80 + ((i + 1) * 33)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Update score labels to reflect the current tab.
     *
     * @param index Currently selected tab index.
     */
    public final void onTabChanged( int index ) {
        // Each tab starts at its first row.
        selectedIndex2 = 0;

        /* Pick the table of the current tab. */
        switch(selectedIndex) {
            case 0 :
                itemLabels = easyTable.names;
                itemValues = easyTable.scores;
                menuType = 0;
            break;
            case 1 :
                itemLabels = normalTable.names;
                itemValues = normalTable.scores;
                menuType = 1;
            break;
            case 2 :
                itemLabels = hardTable.names;
                itemValues = hardTable.scores;
                menuType = 2;
            break;
            default: break;
        }

        updateSoftKeys();
    }

    /**
     * Takes the three tables and opens the tab of the given level (0 easy, 1 normal, 2 hard).
     */
    public final void setMenu( ScoreTable easy, ScoreTable normal, ScoreTable hard, byte level ) {
        easyTable = easy;
        normalTable = normal;
        hardTable = hard;
        switch (level) {
            case 1: selectTab( secondTab ); break;
            case 2: selectTab( thirdTab ); break;
            default: selectTab( firstTab ); break;
        }
        onTabChanged( selectedIndex );
    }

    public final void showLoadError() {
        /* Show the shared alert with the settings group. */
        AlertView alert = ServiceLocator.getInstance();

        // The shared alert instance is reconfigured on every call, so its type, message and
        // listener must be set each time.
        alert.setType( (byte) 2 );
        alert.setMessage( StringTable.get( 62 ) );
        alert.setModel( settingsGroup );

        AppController2.setCanvas( alert );
    }
}
