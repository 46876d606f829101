/*
 * Holds a list of option items plus a selected item and a focused item for a host panel. Whenever
 * a host is set, each mutation tells that host through modelChanged. Choices reach the listener
 * through notifyChosen or notifyItemAt.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup {

	Vector items = new Vector();
	public OptionItem selectedItem;
	public OptionItem focusedItem;
	public ItemChosenListener listener;
	MenuPanel host;

	public final void addItem(OptionItem item) {
		
		if (item == null)
			throw new NullPointerException();

		// Duplicates, as judged by Vector.contains, are skipped and do not notify the host.
		if (!items.contains(item)) {
			
			items.addElement(item);
			if (host != null)
				host.modelChanged(this);
		}
	}

	public final void clearItems() {
		
		items.removeAllElements();

		if (host != null)
			host.modelChanged(this);
	}

	public final void setSelectedItem(OptionItem item) {
		
		if (item == null)
			throw new NullPointerException();

		selectedItem = item;
		if (host != null)
			host.modelChanged(this);
	}

	public final void clearSelection() {
		
		selectedItem = null;
		if (host != null)
			host.modelChanged(this);
	}

	public final void setFocusedItem(OptionItem item) {
		
		if (item == null)
			throw new NullPointerException();

		focusedItem = item;
		if (host != null)
			host.modelChanged(this);
	}

	public final void clearFocus() {
		
		focusedItem = null;
		if (host != null)
			host.modelChanged(this);
	}

	public final void reset() {

		items.removeAllElements();
		selectedItem = null;
		focusedItem = null;
		if (host != null)
			host.modelChanged(this);
	}

	/**
	 * Returns the first item in the list rather than the selectedItem field, and null when the
	 * list is empty.
	 */
	public final OptionItem getSelectedItem() {
		
		if (items.size() > 0)
			return (OptionItem) items.elementAt(0);

		return null;
	}

	protected final String[] getItemTexts() {
		
		String textArray[] = new String[items.size()];

		for (int i = 0; i < textArray.length; i++)
			textArray[i] = ((OptionItem) items.elementAt(i)).text;

		return textArray;
	}

	protected final boolean hasMultipleItems() {
		
		boolean result = false;

		if (items.size() > 1)
			result = true;

		return result;
	}

	protected final void notifyChosen() {
		
		if (listener != null)
			listener.onCommand(selectedItem, this);
	}

	/**
	 * index must lie within the list or elementAt throws; nothing happens when no listener is set.
	 */
	protected final void notifyItemAt(int index) {
		
		if (listener != null) {
			
			OptionItem item = (OptionItem) items.elementAt(index);
			listener.onCommand(item, this);
		}
	}
	
	/**
	 * Reports whether the host has its list open, and false when no host is attached.
	 */
	public final boolean isHostBusy(){
		
		if(host != null)
			return host.isListOpen();

		return false;
	}
}
