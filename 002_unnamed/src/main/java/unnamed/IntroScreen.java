package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wait screen shown while a saved game is restored and between "New game" and the game-type menu:
 * the default window with the hourglass in its middle.
 */
public final class IntroScreen extends ModelScreen {
    private static Image hourglass;

    public IntroScreen() {
        // Loaded once and shared by every instance.
        if (hourglass == null) {
            try {
                hourglass = Image.createImage("/images/hourglass.png");
            } catch (IOException e) {
            }
        }
    }

    public final void paint(Graphics g) {
        Theme.drawDefaultWindow(g);
        // If the image failed to load, only the window and the text are drawn.
        if (hourglass != null) {
            g.drawImage(hourglass, MainCanvas.screenWidth / 2, 40 + Theme.panelHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(Theme.fontColor);
        g.setFont(Theme.bodyFont);
        g.drawString(StringTable.get(66), MainCanvas.screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
    }
}
