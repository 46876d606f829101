/*
 * Screen that holds an ordered list of widgets, paints them in order and sends key and pointer
 * input to the widget that has focus. childCount is kept alongside the Vector and bounds every
 * loop. Focus is tracked both as a widget reference and as its index, and focus navigation
 * searches from that index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetContainer extends ModelScreen {
	protected int rowHeight;
	protected int originX;
	protected int originY;
	
	protected Vector children = new Vector();
	protected int childCount;

	protected Widget focused;
	protected int focusIndex;
	
	private boolean wrapAround;
	
	public WidgetContainer() {
		children = new Vector();
		wrapAround = true;
	}
	
	public final void setOrigin(int x, int y) {
		this.rowHeight = 22;
		this.originX = x;
		this.originY = y;
	}
	
	public void addChild(Widget w) {
		if(w == null)
			throw new NullPointerException();
		
		// Duplicates are ignored; the first child added becomes focused without activate() being
		// called.
		if(!children.contains(w)) {
			children.addElement(w);
			childCount++;
			
			if(childCount == 1) {
				focused = w;
				focusIndex = 0;
			}
		}
	}
	
	/**
	 * Removing a widget does not move focus, even if the removed widget was the focused one; the
	 * focus index is kept within the children left.
	 */
	public final void removeChild(Widget w) {
		if(children.contains(w)) {
			final int index = children.indexOf(w);
			children.removeElement(w);
			childCount--;
			
			// With children A, B and C and focus on C at index 2, removing A moves the index to 1
			// so it still points at C; removing C itself also leaves the index at 1.
			if(index < focusIndex || focusIndex == childCount) {
				focusIndex--;
			}
			if(childCount == 0) {
				focused = null;
			}
		}
	}
	
	public final void clearChildren() {
		children.removeAllElements();
		childCount = 0;
		focused = null;
	} 
	
	public void paint(Graphics g) {
		if (childCount == 0) {
			return;
		}
		
		final int savedClipX = g.getClipX();
		final int savedClipY = g.getClipY();
		final int savedClipW = g.getClipWidth();
		final int savedClipH = g.getClipHeight();
		
		for (int i = 0; i < childCount; i++) {
			Widget component = (Widget)children.elementAt(i);
			component.paint(g);
		}
	
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

		// Menu labels and any open list are drawn over the children, without the band, after the
		// clip is restored.
		menuPanel.paint(g, false);
	}
	
	public void onKeyDown(int keyCode) {
		if(focused != null) {
			focused.onKeyPressed(keyCode);
		}
	}
	
	public void onKeyUp(int keyCode) {
		if(focused != null) {
			focused.onKeyReleased(keyCode);
		}
	}

	public boolean onPointerDown(int x, int y) {
		super.onPointerDown(x, y);
		// Forwards only y, to the focused widget's onKeyRepeated; its result tells the caller
		// whether the event was handled.
		if(focused != null)
			return focused.onKeyRepeated(y);
		
		return false;
	}
	
	public boolean onPointerDrag(int x, int y) {
		super.onPointerDrag(x, y);
		if(focused != null)
			return focused.onPointerPressed(x, y);
		
		return false;
	}
		
	public boolean onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if(focused != null)
			return focused.onPointerDragged(x, y);
		
		return false;
	}

	
	protected final Widget findNextChild() {
		if (focused == null) {
			return (null);
		}

		Widget nextChild = null;
		int idx = focusIndex;

		while (++idx < childCount) {
			Widget child = (Widget) children.elementAt(idx);
			if (child.isFocusable()) {
				break;
			}
		}

		// With four children, focus at 2 and child 3 not focusable, the scan reaches 4, restarts
		// at 0 and returns child 0 if it is focusable; if no other child is focusable, idx ends
		// back at focusIndex and null is returned.
		if ((idx == childCount) && this.wrapAround) {
			idx = 0;
			while (idx < focusIndex) {
				Widget aChild = (Widget) children.elementAt(idx);
				if (aChild.isFocusable()) {
					break;
				}
				idx++;
			}
		}

		if (idx != focusIndex) {
			nextChild = (Widget) children.elementAt(idx);
		}

		return (nextChild);
	}
	
	protected final Widget findPrevChild() {
		if (focused == null) {
			return (null);
		}

		Widget prevChild = null;
		int idx = focusIndex;

		while (--idx >= 0) {
			Widget aChild = (Widget) children.elementAt(idx);
			if (aChild.isFocusable()) {
				break;
			}
		}

		if ((idx == -1) && this.wrapAround) {
			idx = childCount - 1;
			while (idx > focusIndex) {
				Widget aChild = (Widget) children.elementAt(idx);
				if (aChild.isFocusable()) {
					break;
				}

				idx--;
			}
		}

		if (idx != focusIndex) {
			prevChild = (Widget) children.elementAt(idx);
		}

		return (prevChild);
	}
	
	public final Widget getFocused() {
		return focused;
	}
	
	public final void setFocused(Widget w) {
		if(w == null) {
			throw new NullPointerException();
		}
		// Children are matched by identity; a widget that is not a child leaves focus unchanged,
		// and the old focus is deactivated before the new one is activated.
		for(int i = 0; i < childCount; i++) {
			Widget aChild = (Widget)children.elementAt(i);
			if(aChild == w) {
				if(focused != null) {
					focused.deactivate();
				}
				focused = aChild;
				focused.activate();
				focusIndex = i;
				break;
			}
		}
	}
}
