/*
 * Base for screens that show a background, a one-line title, subclass content and the shared soft
 * key menu. All instances share one MenuPanel: a screen loads its ItemGroup into the panel in
 * onShow, and setModel loads it again only while the screen is shown. Keys go to the panel first
 * and reach onKeyDown or onKeyUp only when the panel does not consume them. The pointer hooks set
 * or clear the panel's pressed highlights.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ModelScreen extends Component
{
    private static final Image background;
    private static final int titleWidth;
    private static final int titleHeight;
    private static int titleX;
    private static int titleClipX;
    private static int titleAnchor;
    protected static MenuPanel menuPanel;
    private String title;
    private ItemGroup model;
    protected boolean focused;
    protected boolean shown;
    
    static {
        background = Theme.backgroundImage;
        titleWidth = MainCanvas.screenWidth - 25;
        titleHeight = Theme.smallFont.getHeight() + 2;
        ModelScreen.menuPanel = new MenuPanel();
        // Right-to-left titles are anchored by their right edge, 25 pixels in from the screen's
        // right side (anchor 24 is TOP | RIGHT); left-to-right titles are anchored by their left
        // edge at x 25 (TOP | LEFT).
        if (MainCanvas.isRtl()) {
            ModelScreen.titleX = MainCanvas.screenWidth - 25;
            ModelScreen.titleClipX = 0;
            ModelScreen.titleAnchor = 24;
        }
        else {
            ModelScreen.titleX = 25;
            ModelScreen.titleClipX = 25;
            ModelScreen.titleAnchor = 20;
        }
    }
    
    public final boolean isFocused() {
        return focused;
    }
    
    /**
     * Titles wider than the space are cut before the last character that fits and end in "....".
     * For right-to-left layouts the string is reversed so the end of the text is what gets cut.
     */
    public void setTitle(final String title) {
        if (title != null) {
            final int maxWidth = ModelScreen.titleWidth;
            final Font font = Theme.smallFont;
            String t = title;
            if (font.stringWidth(t) > maxWidth) {
                t = t.trim();
                final boolean reverseFlag = MainCanvas.isRtl();
                int usedWidth = 0;
                int i = 0;
                StringBuffer buff = new StringBuffer(t);
                if (reverseFlag) {
                    buff = buff.reverse();
                }
                for (int len = buff.length(); i < len; ++i) {
                    final char c = buff.charAt(i);
                    final int charWidth = Theme.smallFont.charWidth(c);
                    // With maxWidth 215 and every character 10 pixels wide, 21 characters fit; the
                    // 22nd (i = 21) overflows, so 20 are kept and "...." is added. If the first
                    // character alone is too wide nothing is cut, and if the summed widths never
                    // overflow, the trimmed text is kept.
                    if (usedWidth + charWidth > maxWidth) {
                        if (i > 0) {
                            buff.setLength(i - 1);
                            buff = buff.append("....");
                        }
                        // In right-to-left mode the buffer is reversed back, so the dots end up at
                        // the start of the stored string.
                        if (MainCanvas.isRtl()) {
                            buff = buff.reverse();
                        }
                        t = buff.toString();
                        break;
                    }
                    usedWidth += charWidth;
                }
            }
            this.title = t;
        }
    }
    
    public final void setModel(final ItemGroup mdl) {
        if (mdl == null) {
            throw new NullPointerException();
        }
        this.model = mdl;

        this.model.host = ModelScreen.menuPanel;
        // A hidden screen only records the model here; onShow loads it into the panel later.
        if (this.shown) {
        	ModelScreen.menuPanel.setModel(this.model);
        }
    }
    
    public ItemGroup getModel() {
        return model;
    }
    
    protected void renderContent(final Graphics g) {
        // Draws the background, then the subclass content, then the title under its own clip, then
        // the menu band last and only while the screen is shown, so the band covers anything drawn
        // beneath it.
        g.drawImage(ModelScreen.background, 0, 0, 20);
        paint(g);
        g.setColor(0);
        g.setFont(Theme.smallFont);
        final int savedClipX = g.getClipX();
        final int savedClipY = g.getClipY();
        final int savedClipW = g.getClipWidth();
        final int savedClipH = g.getClipHeight();
        g.setClip(ModelScreen.titleClipX, 4, ModelScreen.titleWidth, ModelScreen.titleHeight + 6);
        if (title != null) {
            g.drawString(title, ModelScreen.titleX, 4, ModelScreen.titleAnchor);
        }
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        if (this.shown) {
            ModelScreen.menuPanel.paint(g, true);
        }
    }
    
    public abstract void paint(final Graphics g);
    
    public void onShow() {
        this.shown = true;
        ModelScreen.menuPanel.setModel(model);
    }
    
    public void onHide() {
        this.shown = false;
    }
    
    protected final void dispatchKeyDown(final int keyCode) {
        if (!ModelScreen.menuPanel.processKey(keyCode)) {
            onKeyDown(keyCode);
        }
    }
    
    protected final void dispatchKeyUp(final int keyCode) {
        // Uses handleKey, which forwards to processKey, so key-ups are filtered by the panel the
        // same way as key-downs.
        if (!ModelScreen.menuPanel.handleKey(keyCode)) {
            onKeyUp(keyCode);
        }
    }
    
	public static void setMenuEnabled(boolean menuEnabled) {
		if (menuPanel != null) {
			menuPanel.setEnabled(menuEnabled);
		}
	}

	protected boolean onPointerDown(int x, int y) {
		menuPanel.clearLeftPressed();
		menuPanel.clearMiddlePressed();
		menuPanel.clearRightPressed();
		return true;
	}
	
	/**
	 * MainCanvas.pointerPressed calls this, so it is the path that marks a soft key or list row as
	 * pressed; the other pointer hooks clear the soft key highlights.
	 */
	protected boolean onPointerDrag(int x, int y) {
		if(menuPanel != null)
			menuPanel.press(x, y);

		return true;
	}
			
	protected boolean onPointerPressed(int x, int y) {
		menuPanel.clearLeftPressed();
		menuPanel.clearMiddlePressed();
		menuPanel.clearRightPressed();
		return true;
	}
	
	protected boolean onPointerUp(int x, int y) {
		return onPointerDown(x, y);
	}


}
