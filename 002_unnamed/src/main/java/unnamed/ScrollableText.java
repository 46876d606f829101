/*
 * Shows a titled screen of word-wrapped text, drawing a window of at most maxVisibleLines lines
 * that starts at firstLine. setText trims and wraps the text, then resets firstLine and sets up
 * the scrollbar range. Up and down keys move firstLine by one line and copy it to the scrollbar.
 * Vertical pointer movement of more than 18 pixels is turned into those same key steps, and a tap
 * in the right soft-key zone dispatches key -7.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows textual content in scrollable screen. Label's text is scrolled with
 * scrollbar which is also displayed.
 * 
 */
public final class ScrollableText extends ModelScreen {
	private static final int lineHeight = Theme.bodyFont.getHeight();
	/**
	 * Number of rows, each lineHeight plus a 4-pixel gap, that fit in 190 pixels; for example a
	 * 15-pixel font gives 190 / 19 = 10 lines.
	 */
	private static final int maxVisibleLines = 190 / (lineHeight + 4);

	private static int textX;

	private static int anchor;

	static {
		if (MainCanvas.isRtl()) {
			textX = 5 + 195 + 7;
			anchor = Graphics.TOP | Graphics.RIGHT;
		} else {
			textX = 37;
			anchor = Graphics.TOP | Graphics.LEFT;
		}
	}
	private Vector lines;
	private int lineCount;
	private int firstLine;
	private int visibleLines;
	private ScrollBar scrollbar;

	private int lastY;
	private int touchX;
	private int touchY;

	/**
	 * Creates a new text widget.
	 */
	public ScrollableText(final String aTitle, final String aText) {
		this.scrollbar = new ScrollBar();
		this.setTitle(aTitle);
		this.setText(aText);
	}

	public final void setTitle(String aText) {
		if (aText == null) {
			aText = "";
		}
		super.setTitle(aText);
	}

	/**
	 * Sets text shown in scrollable screen.
	 * 
	 * @param aText is the string that will be shown in screen
	 */
	public final void setText(final String aText) {
		if (aText == null) {
			throw new NullPointerException();
		}

		final String _text = aText.trim();
		if (_text.length() == 0) {
			// Empty or whitespace-only text returns here and leaves the previous lines, firstLine
			// and scrollbar as they were; on a fresh screen visibleLines stays 0, so paint draws
			// nothing.
			return;
		}

		firstLine = 0;
		this.lines = MainController.wrapByWidth(_text, Theme.bodyFont);
		lineCount = (this.lines).size();
		// visibleLines is the smaller of lineCount and maxVisibleLines; for example 4 lines with a
		// maximum of 10 gives 4.
		visibleLines = lineCount >= maxVisibleLines ? maxVisibleLines : lineCount;
		// The range is the number of possible first lines, lineCount minus maxVisibleLines plus 1,
		// of which one is shown at a time.
		scrollbar.setRange(lineCount - maxVisibleLines + 1, 1);
		scrollbar.show();

		if (lineCount == 0 || lineCount == visibleLines) {
			firstLine = 0;
		}
	}

	public final void onKeyUp(final int aKey) {
		// A key release runs the same scroll step as a press.
		onKeyDown(aKey);
	}

	private void syncScrollbar() {
		scrollbar.setPosition(firstLine);
	}

	public final void paint(final Graphics aGraphics) {
		Theme.drawDefaultWindow(aGraphics);

		final int _oldClipX = aGraphics.getClipX();
		final int _oldClipY = aGraphics.getClipY();
		final int _oldClipWidth = aGraphics.getClipWidth();
		final int _oldClipHeight = aGraphics.getClipHeight();

		// The clip keeps text inside the panel and is restored before the scrollbar is painted, so
		// the scrollbar is not cut off.
		aGraphics.setClip(18 + 4, 40, 190 + 11, Theme.panelHeight);
		aGraphics.setFont(Theme.bodyFont);
		aGraphics.setColor(Theme.fontColor);
		int _y = 50;

		// The key handlers keep firstLine + visibleLines at or below lineCount, so elementAt stays
		// in range; rows start at y 50 and step down by lineHeight + 4.
		for (int i = firstLine; i < firstLine + visibleLines; i++) {
			aGraphics.drawString((String) this.lines.elementAt(i), textX, _y,
					anchor);
			_y += lineHeight + 4;
		}

		aGraphics.setClip(_oldClipX, _oldClipY, _oldClipWidth, _oldClipHeight);

		if (lineCount > maxVisibleLines) {
			scrollbar.paint(aGraphics);
		}
	}

	public final void onKeyDown(final int aKey) {
		switch (aKey) {
			case -2: // down
				// Down is allowed only while the last shown line is not the last line; for example
				// with 12 lines and 10 visible, firstLine can go from 0 up to 2.
				if (lineCount > maxVisibleLines && firstLine + visibleLines < lineCount) {
					firstLine++;
					syncScrollbar();
				}
				break;
			case -1: // up
				// When lineCount exceeds maxVisibleLines, visibleLines equals maxVisibleLines, so
				// this test reduces to firstLine > 0.
				if (lineCount > maxVisibleLines && firstLine + visibleLines > maxVisibleLines) {
					firstLine--;
					syncScrollbar();
				}
				break;
		}
	}

	public final boolean onPointerDrag(int aX, int aY) {
		super.onPointerDrag(aX, aY);
		// The last drag point is stored so onPointerPressed can tell a tap from the end of a drag.
		touchX = aX;
		touchY = aY;
		return false;
	}

	public final boolean onPointerPressed(int aX, int aY) {
		super.onPointerPressed(aX, aY);
		boolean _handled = false;
		// A press counts as a tap only if it lies within MainCanvas.spacing of the last drag point
		// on both axes.
		if (Math.abs(aX - touchX) < MainCanvas.spacing
			&& Math.abs(aY - touchY) < MainCanvas.spacing) {
			if (MainCanvas.inRightSoftKeyZone(aX, aY)) {
				dispatchKeyDown(-7);
				_handled = true;
			}
		}

		return _handled;
	}

	protected final boolean onPointerDown(int aX, int aY) {
		super.onPointerDown(aX, aY);

		// lastY changes only after a step, so each move of more than 18 pixels scrolls one line;
		// moving the finger up (lastY > aY) scrolls the text down.
		if (Math.abs(lastY - aY) > 18) {
			if (lastY > aY) {
				this.onKeyDown(-2);
			} else if (lastY < aY) {
				this.onKeyDown(-1);
			}
			lastY = aY;
			return true;
		}
		return false;
	}
}
