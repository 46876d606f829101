package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Class implementing tab control where actual user interface layout is
 * encapsulated by TabPanel class. Tab control shows set of buttons on top of
 * the screen. User can switch from one tab to another by clicking any of them.
 * 
 */
public class TabContainer extends ModelScreen {
	public TabContainer() {
		tabHeaders = new Vector();
	}

	/**
	 * Adds a new tab panel instance to current tab set.
	 */
	public final void addTab(final TabPanel aTab) {
		if (aTab == null) {
			throw new IllegalArgumentException("aTab");
		}

		// Update both model and display list.
		aTab.setOrigin(4 + 19 + 32, 200);
		tabPanels.addElement(aTab);

		// Select first tab by default.
		if (tabCount == 0) {
			selectedIndex = 0;
			currentPanel = aTab;
		}

		tabCount++;

		// Integer division; the rounding remainder is added to the last tab when drawn. For
		// example 3 tabs give 66 each, and the last tab is 2 pixels wider.
		tabWidth = 200 / tabCount;

		final MarqueeLabel _header =
			new MarqueeLabel(null, aTab.title4);
		_header.setPadding(2);
		tabHeaders.addElement(_header);
		layoutHeaders();
		aTab.layoutItems();
	}

	/**
	 * Re-layouts tab headers in order to adjust them to horizontal area.
	 */
	private void layoutHeaders() {
		for (int i = 0; i < tabCount; i++) {
			((MarqueeLabel) tabHeaders.elementAt(i)).setBounds(
				19 + 1 + 2 + i * tabWidth + 2, 5 + 40, tabWidth - 4, Theme.bodyFont.getHeight());
		}
	}

	protected int selectedIndex;
	private Vector tabPanels = new Vector<TabPanel>();
	private int tabCount;
	private TabPanel currentPanel;
	private Vector tabHeaders;

	private int tabWidth;

	public void onShow() {
		super.onShow();
		if (currentPanel != null) {
			currentPanel.onShow();
		}
	}

	public final void onKeyUp(final int aKey) {
		onKeyDown(aKey);
	}

	public void onKeyDown(final int aKey) {
		boolean _keyHandled = false;

		switch (aKey) {
		case -4: // right
			// Select next tab. If current tab is last one select first tab.
			selectedIndex = (selectedIndex + 1) % tabCount;
			currentPanel = (TabPanel) tabPanels.elementAt(selectedIndex);
			onTabChanged(selectedIndex);
			currentPanel.onShow();
			_keyHandled = true;
			break;

		case -3: // left
			// Select previous tab. If there is no previous one select last tab.
			selectedIndex = ((selectedIndex == 0) ? (tabCount - 1)
				: (selectedIndex - 1));
			currentPanel = (TabPanel) tabPanels.elementAt(selectedIndex);
			onTabChanged(selectedIndex);
			currentPanel.onShow();
			_keyHandled = true;
			break;
		}

		if (!_keyHandled && currentPanel != null) {
			currentPanel.onKeyDown(aKey);
		}
	}

	protected void onTabChanged(int aTabIndex) {
	}

	public final void selectTab(final TabPanel aTabPanel) {
		if (aTabPanel == null) {
			throw new IllegalArgumentException("aTabPanel");
		}

		// The search does not stop at a match; a panel added twice ends up selected at its last
		// index.
		final int _count = tabCount - 1;

		for (int i = 0; i <= _count; i++) {
			final TabPanel _panel = (TabPanel) tabPanels.elementAt(i);

			if (_panel == aTabPanel) {
				selectedIndex = i;
				currentPanel = _panel;

				if (shown) {
					currentPanel.onShow();
				}
			}
		}
	}

	public void paint(Graphics aGraphics) {
		final int oldClipX = aGraphics.getClipX();
		final int oldClipY = aGraphics.getClipY();
		final int oldClipWidth = aGraphics.getClipWidth();
		final int oldClipHeight = aGraphics.getClipHeight();

		aGraphics.clipRect(19, 5 + 32, 195 + 11, Theme.panelHeight + 6);
		
		DirectGraphics _dg = DirectUtils.getDirectGraphics(aGraphics);

		Theme.drawDefaultWindow(aGraphics);


		// The window background is drawn before this return, and the caller's clip is restored
		// when there are no tabs.
		if (tabCount == 0) {
			aGraphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			return;
		}

		// Draw tab headers.
		for (int i = 0; i < tabCount; i++) {
			aGraphics.setColor(0x372902);

			final int _x = 19 + 1 + 2 + i * tabWidth;

			// For last tab is necessary to 'stretch' tab because total width can
			// be used for tabs.
			int _w = 0;

			if (i == tabCount - 1) {
				// The width lost to integer division is added to the last tab so all tabs fill 200
				// pixels.
				_w = 200 - (200 / tabCount) * (tabCount);
			}

			final int[] _xPointsNormal = {_x, _x, _x + 1,
				_x + tabWidth - 2 + _w, _x + tabWidth - 1 + _w,
				_x + tabWidth - 1 + _w};

			// The polygon is the tab outline, open at the bottom, from y 39 to 64.
			final int[] _yPointsNormal = {64, 40, 39, 39, 40, 64};

			aGraphics.drawLine(_xPointsNormal[0] - 1, _yPointsNormal[0] + 1,
				_xPointsNormal[5], _yPointsNormal[5] + 1);

			// The caller's clip is restored before the polygons, so the tabs are not limited to
			// the panel clip.
			aGraphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			
			if (i == selectedIndex) {
				_dg.fillPolygon(_xPointsNormal, 0, _yPointsNormal, 0, 6,
					Theme.tabColor);
				_dg.drawPolygon(_xPointsNormal, 0, _yPointsNormal, 0, 6,
					Theme.tabColor);

			} else {
				_dg.fillPolygon(_xPointsNormal, 0, _yPointsNormal, 0, 6,
					0x1CF6F4EA);
				_dg.drawPolygon(_xPointsNormal, 0, _yPointsNormal, 0, 6,
					0x1CF6F4EA);
			}
			MarqueeLabel _label = (MarqueeLabel) tabHeaders
				.elementAt(i);
			_label.paint(aGraphics);
		}

		aGraphics.setClip(19 + 4, (5 + 32) + 7, 195 + 4, Theme.panelHeight);

		if (currentPanel != null) {
			currentPanel.paint(aGraphics);
		}
		aGraphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public boolean onPointerPressed(int aX, int aY) {
		super.onPointerPressed(aX, aY);
		if (40 < aY && 70 > aY) {
			int _tab = -1;

			for (int i = 0; i < tabCount; i++) {
				// The hit area skips the 2-pixel inset at each tab's left edge, so a tap on the
				// gap selects no tab.
				if (aX > 19 + 1 + 2 + i * tabWidth + 2
						&& aX < 19 + 1 + 2 + (i + 1) * tabWidth) {
					_tab = i;
					break;
				}
			}

			if (_tab != -1) {
				int oldSelIndex = selectedIndex;
				// The distance is taken once from the old index, so the tab moves exactly that
				// many steps with no wrap.
				for (int i = 0; i < Math.abs(_tab - oldSelIndex); i++) {
					onKeyDown(_tab > selectedIndex ? -4 : -3);
				}
			}
			// Any tap in the header band is consumed, even one that misses every tab.
			return true;
		}

		return false;
	}

	protected boolean onPointerDown(int aX, int aY) {
		// Assumes at least one tab exists; currentPanel stays null until the first addTab.
		return currentPanel.onPointerDown(aX, aY);
	}
}
