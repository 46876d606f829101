/*
 * Runs the full-screen canvas that owns painting and raw input, and hands both to whichever screen
 * AppController2.currentCanvas holds. When overlayVisible is set, paint first renders
 * previousCanvas under a dimming fill and then draws the current screen on top. Fonts, screen
 * size, reading direction and debounce time are static state that other classes read. screenWidth
 * and screenHeight are set only in the constructor, so it must run before any code that uses them.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas
{
    private static boolean rtl;
    public static final Font boldFont;
    public static final Font smallBoldFont;
    public static final Font plainFont;
    private boolean canRepaint;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean overlayVisible;
    public static int spacing;
    private long lastKeyTime;
    private static long keyDebounceMs;
    
    static {
        int direction = 0;
        try {
            // A missing or non-numeric entry leaves direction at 0, which gives left-to-right;
            // only the value 1 selects right-to-left.
            direction = Integer.parseInt(StringTable.get(144));
        }
        catch (NumberFormatException ex) {}
        if (direction == 1) {
            MainCanvas.rtl = true;
        }
        else {
            MainCanvas.rtl = false;
        }
        Font.getFont(0, 1, 16);
        boldFont = Font.getFont(0, 1, 0);
        smallBoldFont = Font.getFont(0, 1, 8);
        Font.getFont(0, 0, 16);
        plainFont = Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 8);
        MainCanvas.spacing = 5;
    }
    
    public MainCanvas() {
        super(false);
        this.canRepaint = true;
        this.setFullScreenMode(true);
        // Read after full-screen mode is set so the sizes cover the whole display; other classes
        // compute their layout from these statics when they are initialised.
        MainCanvas.screenWidth = this.getWidth();
        MainCanvas.screenHeight = this.getHeight();
    }
    
    /**
     * The flag is cleared here and set back in paint's finally block, so calls made before the
     * pending paint finishes are dropped rather than queued.
     */
    public final void requestRepaint() {
        if (this.canRepaint) {
            this.canRepaint = false;
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    public void paint(final Graphics g) {
    	if(AppController2.hasPointerScreen())
    	{
	    	// The current screen's focus state is applied after the previous one, so it wins; a
	    	// current AlertView screen always keeps the menu enabled.
	    	if(AppController2.previousCanvas != null && AppController2.previousCanvas instanceof ModelScreen)
	    		ModelScreen.setMenuEnabled(((ModelScreen)AppController2.previousCanvas).isFocused());
	    	
	    	if(AppController2.currentCanvas != null && AppController2.currentCanvas instanceof ModelScreen)
	    		ModelScreen.setMenuEnabled(((ModelScreen)AppController2.currentCanvas).isFocused());
	    	
	    	if(AppController2.currentCanvas instanceof ModelScreen && AppController2.currentCanvas instanceof AlertView)
	    		ModelScreen.setMenuEnabled(true);
    	}
    	
        try {
            if (this.isShown()) {
                if (MainCanvas.overlayVisible) {
                    if (AppController2.previousCanvas != null) {
                        AppController2.previousCanvas.renderContent(g);
                    }
                    final Graphics graphics = g;
                    final int savedClipX = g.getClipX();
                    final int savedClipY = graphics.getClipY();
                    final int savedClipW = graphics.getClipWidth();
                    final int savedClipH = graphics.getClipHeight();
                    // The dimming stops above the bottom strip, 49 pixels tall on pointer screens
                    // and 25 otherwise, so the soft key area is not darkened.
                    graphics.setClip(0, 0, MainCanvas.screenWidth, AppController2.hasPointerScreen() ? MainCanvas.screenHeight - 49 : MainCanvas.screenHeight - 25);
                    final DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
                    dg.fillPolygon(new int[] { 0, 0 + MainCanvas.screenWidth, 0 + MainCanvas.screenWidth, 0 }, 0, new int[] { 0, 0, MainCanvas.screenHeight - 25, MainCanvas.screenHeight - 25 }, 0, 4, 1076908080);
                    graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                }
                if (AppController2.currentCanvas != null) {
                    AppController2.currentCanvas.renderContent(g);
                }
            }
        }
        finally {
            this.canRepaint = true;
        }
    }
    
    public void keyPressed(final int keyCode) {
    	
    	// Presses within keyDebounceMs of the last accepted one are dropped without updating
    	// lastKeyTime. With 200 ms and a press accepted at 1000, a press at 1150 is ignored and
    	// one at 1210 is handled; with the default of 0 nothing is dropped.
    	if(System.currentTimeMillis() - lastKeyTime < keyDebounceMs)
    		return;
    	
        AppController2.currentCanvas.dispatchKeyDown(keyCode);
        lastKeyTime = System.currentTimeMillis();
    }
    
    public static void setKeyDebounce(long keyDebounceMs) {
		MainCanvas.keyDebounceMs = keyDebounceMs;
	}
    
    public void keyRepeated(final int keyCode) {
        AppController2.currentCanvas.dispatchKeyUp(keyCode);
    }
    
    public void keyReleased(final int keyCode) {
    }
    
    protected void pointerPressed(int x, int y) {
    	AppController2.currentCanvas.onPointerDrag(x, y);
	}
    
    public void showNotify() {
    }
    
    public void hideNotify() {
        AppController2.currentCanvas.onEnter();
    }
    
    public static void resetScreen() {
        AppController2.currentCanvas.onExit();
        AppController2.currentCanvas.onEnter();
    }
    
    public static boolean isRtl() {
        return MainCanvas.rtl;
    }
    
    // Soft key zones: bottom strip split into three 80 pixel columns
	public static boolean inLeftSoftKeyZone(int x, int y) {
		if(y > 271 && x <= 80)
			return true;
		else
			return false;
	}

	/**
	 * With these zones, (100, 300) falls here, while (100, 271) is in no zone because y must
	 * exceed 271.
	 */
	public static boolean inMiddleSoftKeyZone(int x, int y) {
		if(y > 271 
		   && x > 80 
		   && x <= 160)
			return true;
		else
			return false;
	}

	public static boolean inRightSoftKeyZone(int x, int y) {
		if(y > 271 && x > 160)
			return true;
		else
			return false;
	}

}
