package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class stores common layout data. It is used as a utility class.
 */
public final class Theme {
	
	/**
	 * Touch devices get a 10 pixel shorter panel.
	 */
	public static final int panelHeight = AppController2.hasPointerScreen() ? 210 : 220;

	public static Font smallFont;
	public static Font bodyFont;
	public static int tabColor;
	public static int windowFillColor;
	public static int selectionColor;
	public static int fontColor;

	public static int alertColor;

	public static int progressColor;
	public static Image backgroundImage;

	static {
		smallFont = MainCanvas.boldFont;
		bodyFont = MainCanvas.smallBoldFont;

		// Load background image.
		try {
			// A missing background image is ignored and leaves backgroundImage null.
			backgroundImage = Image.createImage("/images/background.png");
			if (MainCanvas.isRtl()) {
				backgroundImage =
					Image.createImage(backgroundImage, 0, 0, backgroundImage.getWidth(),
						backgroundImage.getHeight(), Sprite.TRANS_MIRROR);
			}
		} catch (IOException e) {
		}

		// Read default colour properties from properties file.
		PropertyReader _reader;

		try {
			_reader =
				new PropertyReader("".getClass().getResourceAsStream(
					"/mg_ls.properties"));
		} catch (IOException e) {
			// Missing or invalid colours stop class loading, since every colour below depends on
			// the file.
			throw new RuntimeException("Property file is missing. "
				+ e.getMessage());
		} catch (PropertyFormatException e) {
			throw new RuntimeException("Property file has incorrect format. "
				+ e.getMessage());
		}

		// The alpha is added after the hex value is parsed, so the property must hold only the six
		// RGB digits; a larger value carries into the alpha byte.
		tabColor =
			(int) (0x80 << 24)
				+ Integer.valueOf(_reader
					.getProperty("game.color.tab.selected"), 16).intValue();

		windowFillColor =
			(int) (0x99 << 24)
				+ Integer.valueOf(_reader.getProperty("game.color.window.fill"),
					16).intValue();

		selectionColor =
			Integer.valueOf(_reader.getProperty("game.color.selection"), 16)
				.intValue();

		fontColor =
			Integer.valueOf(_reader.getProperty("game.color.font"), 16)
				.intValue();

		alertColor =
			Integer.valueOf(_reader.getProperty("game.color.default.alert"), 16)
				.intValue();

		progressColor =
			Integer.valueOf(_reader.getProperty("game.color.progressbar"), 16)
				.intValue();
	}

	/**
	 * Draws default color window.
	 * 
	 * @param aGraphics
	 *            is graphics context.
	 */
	public static void drawDefaultWindow(final Graphics aGraphics) {
		drawWindow(aGraphics, 18 + 4, 40, 200, panelHeight);
	}

	/**
	 * Draw default color window at given position and given width.
	 * 
	 * @param aGraphics
	 *            is graphics context.
	 * @param aX
	 *            is window's upper left X-coordinate.
	 * @param aY
	 *            is window's upper left Y-coordinate.
	 * @param aW
	 *            is window's width.
	 * @param aH
	 *            is window's height.
	 */
	public static void drawWindow(final Graphics aGraphics, final int aX,
		final int aY, final int aW, final int aH) {
		if (aGraphics == null) {
			throw new IllegalArgumentException("graphics");
		}
		if (aX < 0) {
			throw new IllegalArgumentException("x");
		}
		if (aY < 0) {
			throw new IllegalArgumentException("y");
		}
		if (aW < 0) {
			throw new IllegalArgumentException("width");
		}
		if (aH < 0) {
			throw new IllegalArgumentException("height");
		}

		// An eight-point polygon with 2-pixel corner cuts, so the window corners are bevelled.
		final int[] _xPoints =
			new int[] {aX - 1, aX + 1, aX + aW - 2, aX + aW, aX + aW,
				aX + aW - 2, aX + 1, aX - 1};

		final int[] _yPoints =
			new int[] {aY, aY - 2, aY - 2, aY, aY + aH, aY + aH + 2, aY + aH + 2,
				aY + aH};

		final int _oldClipX = aGraphics.getClipX();
		final int _oldClipY = aGraphics.getClipY();
		final int _oldClipWidth = aGraphics.getClipWidth();
		final int _oldClipHeight = aGraphics.getClipHeight();

		// The clip is widened past the window edges so the bevel and outline are drawn in full.
		aGraphics.setClip(aX - 4, aY - 3, aW + 8, aH + 6);

		final DirectGraphics _dg = DirectUtils.getDirectGraphics(aGraphics);
		_dg.fillPolygon(_xPoints, 0, _yPoints, 0, 8, windowFillColor);
		_dg.drawPolygon(_xPoints, 0, _yPoints, 0, 8, 0xFF606060);

		aGraphics.setClip(_oldClipX, _oldClipY, _oldClipWidth, _oldClipHeight);
	}

	/**
	 * Prevents instantiation of this utility class.
	 */
	private Theme() {
	}
}
