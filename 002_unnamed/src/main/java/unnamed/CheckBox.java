/*
 * A labelled two-state toggle widget: it swaps between two class-wide images as its state changes
 * and places the image beside a scrolling label, mirrored for right-to-left text. onLayout must
 * run before paint, because it computes every coordinate that paint uses and sets the widget
 * height.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBox extends Widget {
	
	private static final Font labelFont;

	static {
		
		labelFont = MainCanvas.plainFont;
	}

	private static Image checkedImage;
	private static Image uncheckedImage;

	static {
		
		// Both images are loaded once for the class; a load failure is ignored and leaves that
		// image null.
		try {
			
			checkedImage = Image.createImage("/images/checked.png");
			uncheckedImage = Image.createImage("/images/unchecked.png");
		} catch (IOException e) {}
	}

	private Image currentImage;
	private int imageX;
	private int imageY;
	private int imageOffset;
	private boolean checked;
	private int boxLeft;
	private int boxTop;
	private int boxWidth;
	private int boxHeight;
	private MarqueeLabel label;

	public CheckBox(String text) {
		
		if (text == null)
			throw new NullPointerException();

		label = new MarqueeLabel(null, text);
		label.setPadding(0);
		label.setFont(labelFont);
		label.setColor(Theme.fontColor);

		setChecked(false);
	}

	public final void onLayout() {

		boxWidth = width;

		if (MainCanvas.isRtl()) {
			
			final int componentRight = left + width;

			boxLeft = componentRight - (8 + boxWidth);
			imageX = componentRight - 16;
			// imageOffset is passed as the drawImage anchor, so 10 anchors the image by its right
			// edge and 6 by its left, both vertically centred on imageY.
			imageOffset = 10;
		} else {
			
			boxLeft = left + 8;
			imageX = left + 16;
			imageOffset = 6;
		}

		boxTop = top;
		boxHeight = labelFont.getHeight() + 8;

		// The label starts after the image column, 16 + 6 + 16 = 38 pixels in; in right-to-left
		// mode it starts 3 pixels in and the image sits to its right.
		int labelLeft = left + 16 + 6 + 16;

		if (MainCanvas.isRtl())
			labelLeft = left + 3;

		final int labelTop = boxTop + 2;
		final int labelWidth = width - (16 + 6 + 16) - 3;
		final int labelHeight = labelFont.getHeight();

		label.setBounds(labelLeft, labelTop, labelWidth, labelHeight);

		imageY = boxTop + boxHeight / 2;
		height = boxHeight;
	}

	public final void paint(Graphics g) {
		
		if (active) {
			
			g.setColor(Theme.selectionColor);
			g.fillRoundRect(boxLeft, boxTop, boxWidth, boxHeight, 10, 10);

			g.setColor(6316128);
			g.drawRoundRect(boxLeft, boxTop, boxWidth, boxHeight, 10, 10);
			g.drawRoundRect(boxLeft + 1, boxTop + 1, boxWidth - 1, boxHeight - 2, 10, 10);
		}

		g.drawImage(currentImage, imageX, imageY, imageOffset);
		label.paint(g);
	}

	public final boolean isChecked() {
		
		return checked;
	}

	public final void setChecked(boolean checkedState) {
		
		checked = checkedState;

		if (checked)
			currentImage = checkedImage;
		else
			currentImage = uncheckedImage;
	}

	public final void toggle() {
		
		// After the flag is flipped, setChecked reapplies it so that the shown image follows.
		checked = !checked;
		setChecked(checked);
	}
}
