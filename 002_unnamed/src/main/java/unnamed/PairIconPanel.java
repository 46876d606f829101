/*
 * Draws a row of capacity boxes, filling the first count of them with the progress colour and the
 * rest with the window colour; setRange sets both values and setOnCount changes only the count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Found-tracks indicator: one box per track the game needs, the first count of them filled.
 */
public final class PairIconPanel extends Widget {
	private int capacity;
	private int count;

	public PairIconPanel() {
		setBounds(22 + 4, 40 + Theme.panelHeight - 14, 192, 10);
	}

	protected final boolean isFocusable() {
		return false;
	}

	public final void setRange(int capacity, int count) {
		this.capacity = capacity;
		this.count = count;
	}

	public final void setOnCount(int count) {
		this.count = count;
	}

	public final void paint(Graphics g) {
		if (capacity <= 0) {
			return;
		}
		// Integer division, so every box gets the same step: width 192 and capacity 6 give step
		// 32, drawn as 30 px boxes with a 2 px gap.
		int step = width / capacity;
		for (int i = 0; i < capacity; i++) {
			g.setColor(i < count ? Theme.progressColor : Theme.windowFillColor);
			g.fillRect(left + i * step, top, step - 2, height);
			g.setColor(0x606060);
			g.drawRect(left + i * step, top, step - 2, height);
		}
	}
}
