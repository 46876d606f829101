package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Represents Label with various modes for displaying text. For example Marquee
 * mode which scrolls the label's text.
 * 
 */
public final class MarqueeLabel extends Widget {
	/**
	 * Draws a rectangle around the value part of the text.
	 */
	public static final byte SCALABLE_LR = 1;
	/**
	 * Fills the background while active and draws a rectangle around the
	 * value part of the text.
	 */
	public static final byte HIGHLIGHT = 3;
	/**
	 * Scrolls the text in marquee fashion.
	 */
	public static final byte SCROLLABLE = 4;

	/**
	 * Usual mode for label, just show text as usual at given point.
	 */
	public static final byte STATIC = 0;

	/**
	 * The separator is built once when the class loads, so every label shares the same text
	 * between label and value.
	 */
	private static final String SEPARATOR = " " + StringTable.get(134)
			+ " ";

	/**
	 * Anchor used to draw text depending on layout direction.
	 */
	private static int anchor;

	static {
		// The layout direction is read once per class load; labels do not follow a direction
		// change made later.
		if (MainCanvas.isRtl()) {
			anchor = Graphics.TOP | Graphics.RIGHT;
		} else {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
	}

	private int color;

	private int padding;

	private int x;
	private int rectX;
	private int rectWidth;

	private byte mode; // Normal by default.
	private Font font;
	private String text;
	private String label;
	private String value;

	private int scrollOffset = 0;

	private static long lastScrollTime;

	private boolean firstDraw = true;

	/**
	 * Creates an empty label. Default mode is used for showing text.
	 */
	public MarqueeLabel() {
		// Defaults to normal label behaviour.
		font = Theme.bodyFont;
		color = Theme.fontColor;
		padding = 0;
		text = "";
		label = "";
		value = "";
		mode = STATIC;
	}

	/**
	 * Creates label with given label and value. Default mode is used for
	 * showing text.
	 * 
	 * @param label
	 *            is the label of text value
	 * @param value
	 *            is the value of label
	 */
	public MarqueeLabel(String label, String value) {
		// Defaults to normal label behaviour.
		font = Theme.bodyFont;
		color = Theme.fontColor;
		padding = 8;
		this.label = label;
		this.value = value;
		layoutText(label, value);

	}

	/**
	 * Creates text label including label, value and separator between if
	 * necessary.
	 * 
	 * @param _label
	 *            label to be shown
	 * @param _value
	 *            value to be shown
	 */
	private void layoutText(final String _label, final String _value) {
		// Height is always one font line, whatever the text length.
		this.height = font.getHeight();

		// Append label and value to single text string. If either of the
		// parameters is null (or empty) ignore them. Append separator between
		// them if necessary. Particular order depends on reading direction.
		final StringBuffer _text = new StringBuffer();

		// In right-to-left layout the value comes first and the label follows the separator, so
		// the label reads last from the right edge.
		if (MainCanvas.isRtl()) {
			if (_value != null && _value.trim().length() > 0) {
				_text.append(_value);
			}
			if (_label != null && _label.trim().length() > 0) {
				_text.append(SEPARATOR).append(_label);
			}
		} else {
			if (_label != null && _label.trim().length() > 0) {
				_text.append(_label).append(SEPARATOR);
			}
			// Unlike the right-to-left branch, an empty or blank value is still appended here, and
			// only null is skipped.
			if (_value != null) {
				_text.append(_value);
			}
		}
		this.text = _text.toString();

		int _valueWidth = 0;
		if (_value != null) {
			_valueWidth = font.stringWidth(_value);
		}

		// This is width of text including selection rectangle margins.
		final int _rectRightMargin = font.stringWidth(this.text) + 2;

		if (MainCanvas.isRtl()) {
			// Uses x as it is now; onLayout sets x and then lays the text out again.
			this.rectX = this.x - _rectRightMargin;
		} else {
			// Puts the rectangle over the value at the end of the text. For example with x 10,
			// text 60 wide and value 20 wide: 10 + 62 - 20 - 1 = 51.
			this.rectX = (this.x + _rectRightMargin) - _valueWidth - 1;
		}
		this.rectWidth = _valueWidth + 2;
	}

	protected final boolean isFocusable() {
		return false;
	}

	public final void onLayout() {
		this.height = font.getHeight();

		if (MainCanvas.isRtl()) {
			// In right-to-left layout x is the right edge minus padding, matching the TOP|RIGHT
			// anchor.
			this.x = this.left + this.width - this.padding;
		} else {
			this.x = this.left + this.padding;
		}
		// The text and the rectangle are laid out again from the new x and the current font.
		layoutText(this.label, this.value);
	}

	/**
	 * Sets left padding for label. Padding is valid for left aligned label (in
	 * right to left languages used as right padding).
	 * 
	 * @param aPixels
	 *            Amount of pixels shown before first character in text.
	 */
	public final void setPadding(int aPixels) {
		this.padding = aPixels;
	}

	/**
	 * Sets another label for value
	 * 
	 * @param aLabel
	 *            the label
	 */
	public final void setLabel(final String aLabel) {
		this.label = aLabel;

		layoutText(aLabel, this.value);
		onLayout();
	}

	/**
	 * Change the value to be displayed.
	 * 
	 * @param aValue
	 *            is the new value.
	 */
	public final void setValue(final String aValue) {
		this.value = aValue;

		layoutText(this.label, aValue);
		onLayout();
	}

	/**
	 * Gets value
	 * 
	 * @return Current label value
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * Sets font which is used to show data.
	 * 
	 * @param aFont
	 *            is the font used
	 */
	public final void setFont(final Font aFont) {
		if (aFont == null) {
			throw new NullPointerException();
		}
		font = aFont;

		onLayout();
	}

	/**
	 * Changes label font color
	 * 
	 * @param aColor
	 *            The color to be used
	 */
	public final void setColor(int aColor) {
		this.color = aColor;
	}

	/**
	 * Sets label's data visibility mode
	 */
	public final void setMode(final byte aMode) {
		mode = aMode;

		// Mode 2 has no named constant; setting it also replaces the color, and that color stays
		// if the mode changes again.
		if (mode == 2) {
			color = 0x9F0706;
		}
	}

	/**
	 * Paint labels information
	 */
	public final void paint(final Graphics aGraphics) {
		final int _clipX = aGraphics.getClipX();
		final int _clipY = aGraphics.getClipY();
		final int _clipWidth = aGraphics.getClipWidth();
		final int _clipHeight = aGraphics.getClipHeight();
		// One extra pixel in each direction keeps the right and bottom edges of the selection
		// rectangle visible.
		aGraphics.setClip(this.left, this.top, this.width + 1, this.height + 1);
		if (mode == HIGHLIGHT && this.active) {
			aGraphics.setColor(Theme.selectionColor);
			// The fill uses the caller's clip size, but the clip set just above limits it to the
			// widget.
			aGraphics.fillRect(this.left, this.top - 2, _clipWidth,
					_clipHeight + 4);
		}
		aGraphics.setFont(font);
		aGraphics.setColor(color);

		if (firstDraw) {
			firstDraw = false;
			// lastScrollTime is static, so all labels share one scroll timer and a reset in one
			// label restarts the pause for every other label.
			lastScrollTime = System.currentTimeMillis();
		}

		// In scrolling mode wait 2 seconds and then start the marquee effect
		// to show the whole text.
		if (mode == SCROLLABLE) {
			// Each frame past the 2000 ms pause moves the text 2 pixels; when the end of the text
			// has scrolled into view the offset returns to 0 and the pause starts again.
			if (System.currentTimeMillis() - lastScrollTime >= 2000) {
				final int _textWidth = this.font.stringWidth(this.text);

				if (MainCanvas.isRtl()) {
					scrollOffset -= 2;
					if (scrollOffset + _textWidth < width) {
						scrollOffset = 0;
						lastScrollTime = System.currentTimeMillis();
					}
				} else {
					scrollOffset += 2;
					if (scrollOffset + width > _textWidth) {
						scrollOffset = 0;
						lastScrollTime = System.currentTimeMillis();
					}
				}
			}
		}

		// Clip rectangle is changed differently, if text scrolling is used.
		if (mode != SCROLLABLE) {
			aGraphics.drawString(text, x, top, anchor);
		} else {
			if (!MainCanvas.isRtl()) {
				// Left-to-right scrolling is clipped from x, so the padding area on the left stays
				// empty.
				aGraphics.setClip(x, top, width + 1, height + 1);
			} else {
				aGraphics.setClip(x - width + padding, top, width + 1,
						height + 1);
			}
			aGraphics.drawString(text, x - scrollOffset, top, anchor);
			// The widget clip is restored so the selection rectangle below is not cut by the
			// narrower scrolling clip.
			aGraphics.setClip(this.left, this.top, this.width + 1, this.height + 1);
		}

		// Show selection rectangle if necessary.
		if (mode == SCALABLE_LR || mode == HIGHLIGHT) {
			aGraphics.setColor(0x372902);

			// Rectangle is used to highlight part of text.
			if (MainCanvas.isRtl()) {
				aGraphics.drawRect(rectX, top, rectWidth, height);
			} else {
				// In left-to-right layout the rectangle is widened 3 pixels to the left and 2 in
				// total.
				aGraphics.drawRect(rectX - 3, top, rectWidth + 2, height);
			}
		}
		// The caller's clip is restored on every path through this method.
		aGraphics.setClip(_clipX, _clipY, _clipWidth, _clipHeight);
	}
}
