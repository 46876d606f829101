/*
 * Listening-stage screen whose soft keys drive the MainController's slider, library and session.
 * Select loads the highlighted title's clip into the slider and shows the slider only when load
 * returns 1, releasing it otherwise. Back depends on which canvas is current, and continue
 * releases the slider before the session starts connecting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Listening stage: the game's track titles. Select plays the clip of a title, back stops it (or
 * leaves the game from the list), continue goes on to the memory game.
 */
public final class MenuScreen2 extends WidgetContainer implements ItemChosenListener {
	public String[] labels;
	public ItemList itemList;
	public ItemGroup menu;
	public OptionItem selectItem;
	private final OptionItem continueItem;
	private final OptionItem backItem;
	private final MainController controller;

	public MenuScreen2(MainController controller) {
		this.controller = controller;
		setTitle(StringTable.get(78));
		itemList = new ItemList();
		selectItem = new OptionItem(StringTable.get(34));
		continueItem = new OptionItem(StringTable.get(87));
		backItem = new OptionItem(StringTable.get(138));
		menu = new ItemGroup();
		menu.addItem(continueItem);
		menu.setSelectedItem(selectItem);
		menu.setFocusedItem(backItem);
		menu.listener = this;
		setModel(menu);
	}

	public final void onCommand(OptionItem selected, ItemGroup group) {
		MediaSlider slider = controller.slider;
		if (selected == selectItem) {
			// Select does nothing unless this list is the canvas on screen.
			if (AppController2.currentCanvas == this) {
				int i = itemList.getSelectedIndex();
				slider.setStartTime(controller.library.getDuration(i));
				if (slider.load(controller.library.getPath(i)) == 1) {
					AppController2.setCanvas(slider);
				} else {
					slider.release();
				}
			}
		} else if (selected == backItem) {
			// The same back key stops playback while the slider is shown, but leaves the game from
			// the list.
			if (AppController2.currentCanvas == slider) {
				slider.release();
				controller.onPlaybackEnd();
			} else {
				controller.goBack();
			}
		} else if (selected == continueItem) {
			slider.release();
			controller.session.startConnecting();
		}
	}

	public final void paint(Graphics g) {
		Theme.drawDefaultWindow(g);
		super.paint(g);
	}
}
