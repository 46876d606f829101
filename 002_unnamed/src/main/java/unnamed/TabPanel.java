/*
 * Holds the child widgets of one tab, stacked vertically. Up and down keys move focus to the
 * previous or next child. Pointer drags activate the child under the point, and a press moves
 * focus toward the touched child one key step at a time. layoutItems stacks the children top to
 * bottom with tabSpacing pixels between them.
 */
package unnamed;

public class TabPanel extends WidgetContainer {
	public int tabSpacing;

	// Title of the tab.
	protected String title4;

	public TabPanel(final String aTitle) {
		this.title4 = aTitle;
	}

	public final void onKeyDown(int aKey) {
		super.onKeyDown(aKey);
		Widget _next = null;

		switch (aKey) {
		// Moves tab selection down/up.
		case -2: // down
			_next = findNextChild();
			break;
		case -1: // up
			_next = findPrevChild();
			break;
		}

		// No move is possible, or focus is already on that child, so focus stays unchanged.
		if (_next == null || _next == focused) {
			return;
		}
		setFocused(_next);
	}

	public final void onKeyUp(int aKey) {
		onKeyDown(aKey);
	}

	private int indexAt(int aX, int aY) {
		for (int i = 0; i < children.size(); i++) {
			Widget _child = (Widget) children.elementAt(i);
			// Edges are excluded, so a point exactly on a child's border misses it; the first
			// matching child in order wins, and -1 means no child is hit.
			if (aX <= _child.left || aX >= _child.left + _child.width
					|| aY <= _child.top || aY >= _child.top + _child.height) {
				continue;
			} else {
				return i;
			}
		}
		return -1;
	}

	public final boolean onPointerDrag(int aX, int aY) {
		// All children are cleared first, so only the child under the pointer stays active.
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.elementAt(i)).deactivate();
		}
		int _index;
		if ((_index = indexAt(aX, aY)) != -1) {
			((Widget) children.elementAt(_index)).activate();
			return true;
		} else {
			return false;
		}
	}

	public final boolean onPointerPressed(int aX, int aY) {
		boolean _handled = false;
		int _index;
		// Focus moves through ordinary key steps; the loop is capped at the child count, so it
		// ends even if the steps never reach the touched child.
		if ((_index = indexAt(aX, aY)) != -1) {
			// Move focus step by step towards the touched child.
			for (int i = 0; _index != focusIndex && i < children.size(); i++) {
				onKeyDown(_index > focusIndex ? -2 : -1);
			}
			// The press is reported as handled only when focus actually landed on the touched
			// child.
			if (_index == focusIndex) {
				_handled = true;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.elementAt(i)).deactivate();
		}
		return _handled;
	}

	public final boolean onPointerDown(int aX, int aY) {
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.elementAt(i)).deactivate();
		}
		return true;
	}

	public final void addChild(Widget aWidget) {
		super.addChild(aWidget);
	}

	public final void layoutItems() {
		for (int i = 0; i < childCount; i++) {
			// Children are placed in order, so the previous child's top and height are already set
			// when the next one reads them.
			Widget _child = (Widget) children.elementAt(i);
			int _index;
			if ((_index = children.indexOf(_child)) == -1) {
				continue;
			}
			int _top;
			if (_index == 0) {
				_top = originX + 5;
			} else {
				// For example, a previous child at top 60 with height 20 and tabSpacing 4 puts
				// this child at 84.
				_top = ((Widget) children.elementAt(_index - 1)).top
						+ ((Widget) children.elementAt(_index - 1)).height
						+ tabSpacing;
			}
			_child.setBounds(rowHeight, _top, originY, 0);
		}
	}
}
