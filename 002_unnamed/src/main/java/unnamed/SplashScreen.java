/*
 * Paints a splash image at the top-left corner and waits. Any key, or a tap passing code -99,
 * moves the application on, but only while the state is 62.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Component {

    private Image splash;

    public SplashScreen() throws IOException {
        splash = Image.createImage("/images/splashScreen.png");
    }

    public final void paint(Graphics g) {
        g.drawImage(splash, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected final boolean onPointerPressed(int x, int y) {
       onKeyDown(-99);
        return true;
    }

    public final void onKeyDown(int keyCode) {
        if (AppController2.state == 62) {
            AppController2.advanceStateIf((short) 10, (short) 62);
        }
    }
}
