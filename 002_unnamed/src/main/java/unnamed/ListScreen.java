/*
 * A titled window screen that stacks its child widgets from top to bottom and turns taps in the
 * soft-key zones into key codes -6 and -7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListScreen extends WidgetContainer
{
    private static int topMargin = 5;
    
    /**
     * addChild is the only code here that reads these three inherited fields. It passes rowHeight
     * first and originY third to each child's setBounds, and it builds the running offset from
     * originX.
     */
    public ListScreen(final String text) {
        this.setTitle(text);
        this.rowHeight = 24;
        this.originX = 42;
        this.originY = 196;
    }
    
    @Override
	public void paint(final Graphics g) {
        Theme.drawDefaultWindow(g);
        // Children are drawn clipped to the panel area, which is 202 wide and starts at (21, 39).
        g.setClip(21, 39, 202, Theme.panelHeight + 2);
        super.paint(g);
    }
    
    @Override
	public final void addChild(final Widget widget) {
        super.addChild(widget);
        final int indexOf;
        if ((indexOf = this.children.indexOf(widget)) == -1) {
            return;
        }
        // each child is placed directly below the previous one
        final int n = (indexOf == 0) ? (this.originX + ListScreen.topMargin) : (((Widget)this.children.elementAt(indexOf - 1)).top + ((Widget)this.children.elementAt(indexOf - 1)).height);
        widget.setBounds(this.rowHeight, n, this.originY, 0);
    }
    
    /**
     * Clears the menu panel's pressed state before the key handler runs, and returns true only
     * when a zone was hit.
     */
    @Override
	public boolean onPointerPressed(final int x, final int y) {
        if (MainCanvas.inLeftSoftKeyZone(x, y)) {
            menuPanel.clearLeftPressed();
            this.onKeyDown(-6);
            return true;
        }
        if (MainCanvas.inRightSoftKeyZone(x, y)) {
            menuPanel.clearRightPressed();
            this.onKeyDown(-7);
            return true;
        }
        return false;
    }
}
