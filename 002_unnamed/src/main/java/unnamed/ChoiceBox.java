/*
 * A titled selector that shows one option from a fixed string array beneath a title line. Once
 * arrow mode is enabled, two key codes cycle through the options, and an optional listener is
 * called after each change. setOptions measures the widest option so that onLayout can place the
 * value area and the arrow image, and onLayout must run before paint. The value label is filled
 * only by the selection calls, so it shows nothing until one of them runs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ChoiceBox extends Widget {
	
	private static final Font labelFont;
	private String[] options;
	/**
	 * This stays 1 until enableArrows sets it to 2; only mode 2 draws the arrows and reacts to
	 * keys.
	 */
	private byte mode = 1;
	private int optionCount;

	static {
		
		labelFont = MainCanvas.plainFont;
	}

	private int selectedIndex;
	private int textX;
	private int textY;
	private int itemHeight;
	private int maxTextWidth;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int leftArrowX;
	private int rightArrowX;
	private MarqueeLabel titleField;
	private MarqueeLabel valueField;
	/**
	 * This is used as the drawImage anchor: 24 anchors the arrows by their top-right corner and 20
	 * by their top-left.
	 */
	private static int arrowSize;

	static {
		
		if (MainCanvas.isRtl())
			arrowSize = 24;
		else
			arrowSize = 20;
	}

	private Callback changeListener;
	private static Image arrowsImage;

	public ChoiceBox(String title, String[] choices) {
		
		titleField = new MarqueeLabel(null, title);
		titleField.setFont(labelFont);
		titleField.setColor(Theme.fontColor);

		valueField = new MarqueeLabel();
		valueField.setFont(labelFont);
		valueField.setColor(Theme.fontColor);

		if (choices == null)
			throw new NullPointerException();

		setOptions(choices);
	}

	public final void setChangeListener(Callback listener) {

		changeListener = listener;
	}

	public final void paint(Graphics g) {
		
		if (active) {
			
			g.setColor(Theme.selectionColor);
			g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);

			g.setColor(6316128);
			g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
			g.drawRoundRect(boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 2, 10, 10);
		}

		if (mode == 2 && options.length > 1) {
			
			if (MainCanvas.isRtl())
				g.drawImage(arrowsImage, rightArrowX, textY + 3, arrowSize);
			else
				g.drawImage(arrowsImage, leftArrowX, textY + 3, arrowSize);
		}

		titleField.paint(g);
		valueField.paint(g);
	}

	public final int getSelectedIndex() { 
		return selectedIndex; 
	}

	public final String getSelectedOption() {
		
		return options[selectedIndex];
	}

	/**
	 * The match uses equals and takes the first hit; a string that matches no option throws and
	 * leaves the selection unchanged.
	 */
	public final void selectOption(String optionString) {
		
		if (options == null)
			throw new IllegalStateException();

		boolean found = false;

		for (int i = 0; i < options.length; i++) {
			
			if (options[i].equals(optionString)) {
				
				found = true;
				selectedIndex = i;
				valueField.setValue(optionString);

				break;
			}
		}

		if (!found)
			throw new IllegalArgumentException();
	}

	private void setOptions(final String[] optionArray) {
		
		options = optionArray;

		int maxW = 0;

		for (int i = 0; i < options.length; i++) {
			
			int width;
			if ((width = labelFont.stringWidth(options[i])) > maxW)
				maxW = width;
		}

		// This adds 4 pixels of margin on each side, so a widest option of 50 pixels gives a
		// maxTextWidth of 58.
		maxTextWidth = maxW + 2 * 4;
		optionCount = options.length;
		selectedIndex = 0;
	}

	public final void setSelectedIndex(int index) {
		
		// Out-of-range indexes are ignored silently, whereas selectOption throws.
		if (index < 0 || index > optionCount - 1)
			return;

		selectedIndex = index;
		valueField.setValue(options[selectedIndex]);
	}

	public final void selectNext() {
		
		// The index wraps to the start, so with 3 options index 2 becomes 0; with an empty array
		// the modulo by zero throws ArithmeticException.
		selectedIndex = (selectedIndex + 1) % optionCount;
		valueField.setValue(options[selectedIndex]);
	}

	public final void onLayout() {

		boxWidth = width;

		if (MainCanvas.isRtl()) {
			
			final int rightX = left + width;
			textX = rightX - (27 + maxTextWidth);
			boxX = rightX - (8 + boxWidth);
			leftArrowX = textX - 3;
			rightArrowX = textX + maxTextWidth + 9;
		} else {
			
			textX = left + 27;
			boxX = left + 8;
			leftArrowX = textX - 9;
			rightArrowX = textX + maxTextWidth + 3;
		}

		// The value row sits one font height plus 4 pixels below the top, leaving room for the
		// title. With a font height of 16, textY = top + 20, boxY = top + 16, boxHeight = 24 and
		// height = 40.
		textY = top + labelFont.getHeight() + 4;
		boxY = textY - 2 * 2;
		itemHeight = labelFont.getHeight();
		boxHeight = itemHeight + 2 * 4;
		height = boxY + boxHeight - top;

		titleField.setBounds(left, top, width, labelFont.getHeight());
		titleField.onLayout();

		valueField.setBounds(left + 38, textY, width - 76, labelFont.getHeight());
		valueField.onLayout();
	}

	public final void activate() {
		
		active = true;
		valueField.setColor(16777215);
	}

	public final void deactivate() {
		
		active = false;
		valueField.setColor(Theme.fontColor);
	}

	public final boolean onKeyPressed(int keyCode) {
		
		// The superclass handling runs first, and this method always returns false.
		super.onKeyPressed(keyCode);

		if (mode == 2) {
			
			switch (keyCode) {
			case -4:
				
				selectNext();

				if (changeListener != null)
					changeListener.execute();

				break;

			case -3:
				
				// The index steps back with wraparound, so from 0 it goes to the last option.
				if (selectedIndex - 1 < 0)
					selectedIndex = optionCount - 1;
				else
					selectedIndex = selectedIndex - 1;

				if (options != null && valueField != null)
					valueField.setValue(options[selectedIndex]);

				if (changeListener != null)
					changeListener.execute();

				break;
			}
		}

		return false;
	}

	public final void enableArrows() {

		this.mode = 2;

		// The arrow image is shared by all instances and loaded on the first call only; a load
		// failure is printed and leaves it null.
		if (arrowsImage == null) {
			
			try {
				
				arrowsImage = Image.createImage("/images/arrows.png");

				Image.createImage(arrowsImage, 0, 0, arrowsImage.getWidth(), arrowsImage.getHeight(), Sprite.TRANS_MIRROR);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
