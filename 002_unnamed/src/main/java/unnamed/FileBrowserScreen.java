package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Folder list of the music browser ("All folders"). Select opens a folder or plays a file; the
 * options mark or unmark folders for the search, show folder information, list the marked folders,
 * start the search or return home; back goes up a level (or, in the marked-folders list, keeps the
 * marks chosen there).
 */
public final class FileBrowserScreen extends WidgetContainer implements ItemChosenListener {
	public ItemList itemList;
	/** Keys of the clip player while a file plays. */
	public ItemGroup items;
	public boolean loading;
	public AlertView messageDialog;
	public ItemGroup dialogBar;
	public OptionItem okCommand;
	/** Shown instead of the list when no folder is marked. */
	public Widget listView;
	public SoundTrack[] entries;
	public ItemGroup emptyPanel;
	public OptionItem initialFocus;
	/** Keys of the folder-information page. */
	public ItemGroup footer;
	private final MediaBrowser browser;
	private final OptionItem openItem;
	private final OptionItem infoItem;
	private final OptionItem foldersItem;
	private final OptionItem searchItem;
	private final OptionItem homeItem;
	private final OptionItem backItem;
	private final OptionItem stopItem;
	private final OptionItem footerBackItem;

	public FileBrowserScreen(MediaBrowser browser) {
		this.browser = browser;
		setTitle(StringTable.get(139));
		itemList = new ItemList();
		itemList.setArea(Theme.panelHeight);
		addChild(itemList);
		listView = new MarqueeLabel(StringTable.get(48), "");
		// One body-font line high, plus 4 pixels.
		listView.setBounds(26, 50, 192, Theme.bodyFont.getHeight() + 4);
		// Starts empty, so the row check in onCommand holds before the first listing.
		entries = new SoundTrack[0];

		openItem = new OptionItem(StringTable.get(34));
		initialFocus = new OptionItem(StringTable.get(10));
		infoItem = new OptionItem(StringTable.get(26));
		foldersItem = new OptionItem(StringTable.get(41));
		searchItem = new OptionItem(StringTable.get(46));
		homeItem = new OptionItem(StringTable.get(8));
		backItem = new OptionItem(StringTable.get(138));
		emptyPanel = new ItemGroup();
		emptyPanel.listener = this;
		setModel(emptyPanel);
		fillPanel();

		// Stop, the footer's back and back share one label but are separate objects; onCommand
		// tells them apart by identity.
		stopItem = new OptionItem(StringTable.get(138));
		items = new ItemGroup();
		items.setFocusedItem(stopItem);
		items.listener = this;

		footerBackItem = new OptionItem(StringTable.get(138));
		footer = new ItemGroup();
		footer.setFocusedItem(footerBackItem);
		footer.listener = this;

		okCommand = new OptionItem(StringTable.get(64));
		dialogBar = new ItemGroup();
		dialogBar.listener = this;
		messageDialog = new AlertView("", (byte) 2);
		messageDialog.setModel(dialogBar);
	}

	private void fillPanel() {
		// Cleared first, so refilling never adds an item twice.
		emptyPanel.reset();
		emptyPanel.addItem(initialFocus);
		emptyPanel.addItem(infoItem);
		emptyPanel.addItem(foldersItem);
		emptyPanel.addItem(searchItem);
		emptyPanel.addItem(homeItem);
		emptyPanel.setSelectedItem(openItem);
		emptyPanel.setFocusedItem(backItem);
	}

	/**
	 * A folder listing: rows marked for the search carry a tick.
	 */
	public final void showItems(SoundTrack[] list) {
		// The list takes the place of the "no marked folders" label again.
		removeChild(listView);
		addChild(itemList);
		setEntries(list);
		fillPanel();
		setModel(emptyPanel);
	}

	public final void setEntries(SoundTrack[] list) {
		entries = list;
		String[] names = new String[list.length];
		boolean[] ticks = new boolean[list.length];
		for (int i = 0; i < list.length; i++) {
			names[i] = list[i].getName();
			// The looping flag of an entry carries its mark tick.
			ticks[i] = list[i].getLooping();
		}
		itemList.setItems(names, null, ticks);
	}

	public final void suspend() {
		itemList.deactivate();
	}

	public final void reshow() {
		itemList.activate();
		AppController2.setCanvas(this);
	}

	public final void onCommand(OptionItem selected, ItemGroup group) {
		int i = itemList.getSelectedIndex();
		// With no selection, or an index past the entries, the commands that need a row do
		// nothing.
		boolean hasRow = entries != null && i >= 0 && i < entries.length;
		// OK, stop and the footer's back are handled in any state; the others only in state 102.
		if (selected == okCommand) {
			if (AppController2.advanceStateIf((short) 102, AppController2.state)) {
				reshow();
			}
		} else if (selected == stopItem) {
			browser.showDetails();
		} else if (selected == footerBackItem) {
			browser.showIfAllowed2();
		} else if (AppController2.state != 102) {
			return;
		} else if (selected == backItem) {
			// State 1 is the marked-folders list. There, back keeps the marks chosen; elsewhere it
			// goes up a level.
			if (browser.state == 1) {
				browser.commitFolderList();
			} else {
				browser.goBack();
			}
		} else if (selected == openItem && hasRow) {
			if (browser.state == 1) {
				toggle(i);
			} else if (entries[i].getKind() <= SoundTrack.KIND_FOLDER) {
				browser.openEntry(i);
			} else {
				browser.playItem(i);
			}
		} else if (selected == initialFocus && hasRow) {
			toggle(i);
		} else if (selected == infoItem && hasRow) {
			browser.showInfo(entries[i].getPath());
		} else if (selected == foldersItem) {
			browser.showFolderList();
			AppController2.setCanvas(this);
		} else if (selected == searchItem) {
			browser.exitBrowser();
		} else if (selected == homeItem) {
			browser.returnToMain();
		}
	}

	/**
	 * Marks or unmarks row i: in the marked-folders list only the tick changes until back keeps
	 * the list; in a folder listing the folder list itself changes.
	 */
	private void toggle(int i) {
		boolean marked = entries[i].getLooping();
		if (browser.state == 1) {
			if (marked) {
				browser.unmarkItem(i);
			} else {
				browser.markItem(i);
			}
		} else if (marked) {
			browser.removeFolder(i);
		} else if (!browser.addFolder(i)) {
			return;
		}
		// The tick is read back from the entry, not flipped, so it shows what the browser actually
		// did.
		itemList.setItemChecked(i, entries[i].getLooping());
	}

	public final void paint(Graphics g) {
		Theme.drawDefaultWindow(g);
		super.paint(g);
	}
}
