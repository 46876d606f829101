/*
 * Shows a vertical window of ListItem rows inside a fixed area, with a ScrollBar beside it and at
 * most one selected row. setItems builds the rows, sizes the window from the height and gap that
 * setArea sets, and selects row 0. layoutItems then positions only the rows from firstVisible to
 * lastVisible, which are also the only rows that paint and hit-testing read. Key codes -2 and -1
 * move the selection past disabled rows, shift the window to keep the selection in view, update
 * the scroll bar and call the listener. Pointer drags and onKeyRepeated reuse those key steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList extends Widget
{
    public Vector items;
    public ListItem selected;
    public ItemListener listener;
    public int itemCount;
    /**
     * Index of the top visible row; every path that changes it then calls layoutItems, which
     * derives lastVisible from it.
     */
    public int firstVisible;
    private int lastVisible;
    /**
     * True only on devices without a pointer screen; there, stepping past either end carries on
     * from the other end.
     */
    private boolean wrap;
    /**
     * Rows shown at once: the smaller of itemCount and maxVisible, set only by setItems.
     */
    public int visibleCount;
    private int maxVisible;
    private int gap;
    public ScrollBar scrollBar;
    /**
     * Last position accepted by onKeyRepeated; a smaller change is measured against this value,
     * not against the previous call.
     */
    private int lastScroll;
    
    public ItemList() {
        if (!AppController2.hasPointerScreen()) {
            this.wrap = true;
        }
        this.items = new Vector();
        this.scrollBar = new ScrollBar();
    }
    
    /**
     * The icon and check arrays may be null; when given, they must have at least as many entries
     * as the text array. Each ListItem keeps its list index, and the selection logic uses that
     * index instead of searching the Vector.
     */
    public final synchronized void setItems(final String[] array, final Image[] array2, final boolean[] array3) {
        this.itemCount = array.length;
        this.items.removeAllElements();
        for (int i = 0; i < this.itemCount; ++i) {
            Image image = null;
            if (array2 != null) {
                image = array2[i];
            }
            boolean b = false;
            if (array3 != null) {
                b = array3[i];
            }
            this.items.addElement(new ListItem(i, array[i], image, b));
        }
        this.firstVisible = 0;
        // Example: height 210, gap 2 and a 36-pixel row give 210 / 38 = 5 visible rows; this count
        // changes only on the next setItems call.
        this.maxVisible = this.height / (ListItem.getRowHeight() + this.gap);
        if (this.itemCount > this.maxVisible) {
            this.visibleCount = this.maxVisible;
        }
        else {
            this.visibleCount = this.itemCount;
        }
        this.layoutItems();
        this.selected = null;
        // With no items, visibleCount is 0, so lastVisible becomes -1 and paint and indexAt visit
        // no rows.
        if (this.itemCount > 0) {
            this.selected = (ListItem)this.items.elementAt(0);
            if (!AppController2.hasPointerScreen()) {
                this.selected.startScroll();
            }
        }
        this.scrollBar.setRange(this.itemCount, this.visibleCount);
    }
    
	/**
	 * Only the height depends on n, and on pointer screens it is capped at 210. Rows are spaced by
	 * a gap of 8 on key-only devices and 2 on pointer screens.
	 */
	public final void setArea(final int n) {
        this.left = 22;
        this.top = 40;
        this.width = 200;
        if (AppController2.hasPointerScreen() && n > 210) {
            this.height = 210;
        }
        else {
            this.height = n;
        }
        if (!AppController2.hasPointerScreen()) {
            this.gap = 8;
            return;
        }
        this.gap = 2;
    }
    
    @Override
	public final synchronized void paint(final Graphics graphics) {
        // The scroll bar is drawn before the clip narrows because it lies outside the list area (x
        // 227, or 6 right to left). The caller's clip is restored afterwards so later drawing is
        // unaffected.
        this.scrollBar.paint(graphics);
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.left, this.top, this.width, this.height);
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            ((ListItem)this.items.elementAt(i)).paint(graphics);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Returns true for key codes -2 and -1 even when the selection cannot move; any other code is
     * ignored and returns false.
     */
    @Override
	public final boolean onKeyPressed(final int n) {
        boolean b = false;
        ListItem selected = null;
        switch (n) {
            case -2: {
                if (this.selected == null) {
                    selected = null;
                }
                else {
                    ListItem selected2 = null;
                    final int index = this.selected.getIndex();
                    int i;
                    // Scans forward for the next enabled row. Example: 5 rows, row 3 selected, row
                    // 4 disabled, wrap on: the scan stops at 5, the wrap scan finds row 0, and the
                    // window jumps back to start at 0.
                    for (i = index + 1; i < this.itemCount && !((ListItem)this.items.elementAt(i)).isEnabled(); ++i) {}
                    if (i == this.itemCount && !this.wrap) {
                        // without wrapping the current item stays selected
                        selected2 = this.selected;
                    }
                    else {
                        if (i == this.itemCount) {
                            int n2 = 0;
                            while (n2 < index && !((ListItem)this.items.elementAt(n2)).isEnabled()) {
                                ++n2;
                            }
                            i = n2;
                        }
                        // If the wrap scan comes back to the current row, no other row is enabled
                        // and nothing changes.
                        if (i != index) {
                            selected2 = (ListItem)this.items.elementAt(i);
                        }
                    }
                    selected = selected2;
                }
                b = true;
                if (selected != null) {
                    final int index3;
                    // An item below the window becomes its last visible row, however many disabled
                    // items were skipped.
                    if ((index3 = selected.getIndex()) >= this.firstVisible + this.visibleCount) {
                        this.firstVisible = index3 - this.visibleCount + 1;
                    }
                    else if (index3 < this.firstVisible) {
                        this.firstVisible = index3;
                    }
                    this.layoutItems();
                }
                break;
            }
            case -1: {
                if (this.selected == null) {
                    selected = null;
                }
                else {
                    ListItem selected3 = null;
                    final int index2 = this.selected.getIndex();
                    int j;
                    // Mirror of the downward case: scans backwards, and with wrap continues from
                    // the last row down towards the current one.
                    for (j = index2 - 1; j >= 0 && !((ListItem)this.items.elementAt(j)).isEnabled(); --j) {}
                    if (j == -1 && !this.wrap) {
                        // without wrapping the current item stays selected
                        selected3 = this.selected;
                    }
                    else {
                        if (j == -1) {
                            int n3 = this.itemCount - 1;
                            while (n3 > index2 && !((ListItem)this.items.elementAt(n3)).isEnabled()) {
                                --n3;
                            }
                            j = n3;
                        }
                        if (j != index2) {
                            selected3 = (ListItem)this.items.elementAt(j);
                        }
                    }
                    selected = selected3;
                }
                b = true;
                if (selected != null) {
                    final int index3;
                    if ((index3 = selected.getIndex()) < this.firstVisible) {
                        this.firstVisible = index3;
                    }
                    else if (index3 >= this.firstVisible + this.visibleCount) {
                        this.firstVisible = index3 - this.visibleCount + 1;
                    }
                    this.layoutItems();
                }
                break;
            }
            default: {
                break;
            }
        }
        // This runs for a newly found row and also at an end without wrap, where selected is the
        // unchanged row. In that case its scrolling restarts, the scroll bar is set again and the
        // listener gets the same index.
        if (b && selected != null) {
            final int index4 = selected.getIndex();
            // The old row stops its text scroll first, so that only the new selection is focused.
            this.selected.stopScroll();
            this.selected = selected;
            if (!AppController2.hasPointerScreen()) {
                this.selected.startScroll();
            }
            this.scrollBar.setPosition(index4);
            if (this.listener != null) {
                this.listener.onIndexChanged(this.selected.getIndex());
            }
        }
        return b;
    }
    
    /**
     * A change of more than 30 from the stored position moves the selection a page. On a decrease,
     * it steps down until the selection reaches the bottom visible row and then once more, so the
     * window shifts one row; an increase does the same upwards. Example: stored 100 and argument
     * 60 give a difference of 40 and a downward page.
     */
    public final boolean onKeyRepeated(final int lastScroll) {
        // All row scrolling stops first; the key steps restart it only on devices without a
        // pointer screen.
        for (int i = 0; i < this.items.size(); ++i) {
            ((ListItem)this.items.elementAt(i)).stopScroll();
        }
        if (this.selected != null && Math.abs(this.lastScroll - lastScroll) > 30) {
            if (this.lastScroll > lastScroll) {
                int n = 0;
                // The loop is capped at items.size() steps so that it ends even when the selection
                // can never land on lastVisible, for example when that row is disabled.
                while (this.selected.getIndex() != this.lastVisible && n < this.items.size()) {
                    ++n;
                    this.onKeyPressed(-2);
                }
                this.onKeyPressed(-2);
            }
            else if (this.lastScroll < lastScroll) {
                int n = 0;
                while (this.selected.getIndex() != this.firstVisible && n < this.items.size()) {
                    ++n;
                    this.onKeyPressed(-1);
                }
                this.onKeyPressed(-1);
            }
            this.lastScroll = lastScroll;
            return true;
        }
        return false;
    }
    
    /**
     * Hit-tests only the visible rows with inclusive edges and returns the first row that contains
     * the point, or -1. A point in the gap between rows matches nothing.
     */
    private int indexAt(final int x, final int y) {
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            if (((ListItem)this.items.elementAt(i)).getX() <= x && ((ListItem)this.items.elementAt(i)).getX() + ((ListItem)this.items.elementAt(i)).getWidth() >= x && ((ListItem)this.items.elementAt(i)).getY() <= y && ((ListItem)this.items.elementAt(i)).getY() + ((ListItem)this.items.elementAt(i)).getHeight() >= y) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Focuses the touched row so its text can scroll; it does not change the selection or look at
     * whether the row is enabled.
     */
    @Override
	public final boolean onPointerPressed(final int x, final int y) {
        final int index;
        if ((index = this.indexAt(x, y)) >= 0) {
            ((ListItem)this.items.elementAt(index)).startScroll();
            return true;
        }
        return false;
    }
    
    /**
     * Moves the selection to the enabled row under the point through repeated key steps, so the
     * scroll bar and the listener see every step.
     */
    @Override
	public final boolean onPointerDragged(final int x, final int y) {
        for (int i = 0; i < this.items.size(); ++i) {
            ((ListItem)this.items.elementAt(i)).stopScroll();
        }
        final int index;
        if ((index = this.indexAt(x, y)) == -1 || !((ListItem)this.items.elementAt(index)).isEnabled()) {
            return false;
        }
        // step the selection one item at a time towards the touched item
        for (int start = this.selected.getIndex(), j = 0; j < Math.abs(index - start) && this.selected.getIndex() != index; ++j) {
            int key;
            if (index > this.selected.getIndex()) {
                key = -2;
            }
            else {
                key = -1;
            }
            // The loop runs at most the index distance and ends early when skipped disabled rows
            // let the selection reach the target sooner. Pointer screens never wrap, so each step
            // heads straight for the target.
            this.onKeyPressed(key);
        }
        return true;
    }
    
    @Override
	public final boolean onKeyReleased(final int n) {
        // The canvas passes key repeats here and drops key releases, so a held key steps on.
        return this.onKeyPressed(n);
    }
    
    /**
     * Null is rejected here, but the field starts null, so onKeyPressed still checks it before
     * calling.
     */
    public final void setListener(final ItemListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
    }
    
    /**
     * Only the visible rows get bounds: row k of the window gets y = top + gap + (rowHeight + gap)
     * * k, for example 42 + 38k with a 36-pixel row and gap 2. Rows outside the window keep their
     * old bounds, and paint and indexAt never read them.
     */
    public final synchronized void layoutItems() {
        final int rowHeight = ListItem.getRowHeight();
        this.lastVisible = this.firstVisible + this.visibleCount - 1;
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            ((ListItem)this.items.elementAt(i)).setBounds(this.left, this.top + this.gap + (rowHeight + this.gap) * (i - this.firstVisible), this.width, rowHeight);
        }
    }
    
    /**
     * Both setters check n with checkIndex first, so they throw on an empty list or on an index
     * outside 0 to itemCount - 1.
     */
    public final void setItemChecked(final int n, final boolean b) {
        this.checkIndex(n);
        ((ListItem)this.items.elementAt(n)).setChecked(b);
    }
    
    /**
     * Changes whether the row is enabled, which decides whether key steps and drags skip it and
     * which text colour it uses.
     */
    public final void setItemSelected(final int n, final boolean b) {
        this.checkIndex(n);
        ((ListItem)this.items.elementAt(n)).setEnabled(b);
    }
    
    public final void activate() {
        this.active = true;
        // Resets the window to the top, or as near it as keeps the selection in view, and lays the
        // rows out again before the selection starts scrolling.
        this.firstVisible = 0;
        if (this.selected != null && this.selected.getIndex() >= this.visibleCount) {
            this.firstVisible = this.selected.getIndex() - this.visibleCount + 1;
        }
        this.layoutItems();
        if (this.selected != null && !AppController2.hasPointerScreen()) {
            this.selected.startScroll();
        }
    }
    
    public final void deactivate() {
        this.active = false;
    }
    
    /**
     * Acts only on devices without a pointer screen. It does not move the window, update the
     * scroll bar or call the listener; activate recomputes the window from the selection.
     */
    public final void selectIndex(final int n) {
        if (!AppController2.hasPointerScreen()) {
            this.checkIndex(n);
            if (this.selected != null) {
                this.selected.stopScroll();
            }
            (this.selected = (ListItem)this.items.elementAt(n)).startScroll();
        }
    }
    
    public final String getSelectedText() {
        String text = null;
        if (this.selected != null) {
            text = this.selected.getText();
        }
        return text;
    }
    
    /**
     * Returns 0 when nothing is selected, the same value as for the first row.
     */
    public final int getSelectedIndex() {
        int index = 0;
        if (this.selected != null) {
            index = this.selected.getIndex();
        }
        return index;
    }
    
    /**
     * Vector.elementAt throws for an index outside the Vector's range.
     */
    public final String getItemText(final int n) {
        String text = null;
        final ListItem listItem;
        if ((listItem = (ListItem)this.items.elementAt(n)) != null) {
            text = listItem.getText();
        }
        return text;
    }
    
    /**
     * An empty list gets IllegalStateException before the range check, so callers can tell the two
     * cases apart.
     */
    public final void checkIndex(final int n) {
        if (this.itemCount == 0) {
            throw new IllegalStateException();
        }
        if (n < 0 || n >= this.itemCount) {
            throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Sets the row's highlighted flag, which ListItem.paint draws as its own background, apart
     * from the focus that selection uses.
     */
    public final void focusItem(final int n) {
        final ListItem listItem;
        if ((listItem = (ListItem)this.items.elementAt(n)) == null) {
            return;
        }
        listItem.highlight();
    }
}
