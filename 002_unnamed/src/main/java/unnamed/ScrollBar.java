/*
 * Draws a vertical scroll bar beside the list, with up and down arrows and a thumb image: on the
 * right for left-to-right layouts and on the left for right-to-left. The track geometry is static
 * and derived from Theme.panelHeight. setRange fixes the pixels-per-item scale, and setPosition
 * maps the selected index onto the track. The bar is drawn only when there are more items than
 * visible rows, or after show().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
{
    private static Image upArrow;
    private static Image downArrow;
    private static Image thumbImage;
    private static int arrowX;
    /**
     * With a panel height of 210, the track is 190, its end is 187, and the down arrow sits at y
     * 242.
     */
    private static final float trackLength = Theme.panelHeight - 20;
    private static final float downArrowY = 50.0f + ScrollBar.trackLength + 2.0f;
    private static final float trackEnd = ScrollBar.trackLength - 3.0f;
    private static int arrowColumnX;
    private static int trackX;
    private static final int thumbWidth;
    private static final int thumbHeight;
    private int itemCount;
    private int visibleCount;
    private int selectedIndex;
    private double scale;
    private float thumbY;
    private boolean forceVisible;
    
    static {
        try {
            ScrollBar.upArrow = Image.createImage("/images/uparrow.png");
            ScrollBar.downArrow = Image.createImage("/images/downarrow.png");
            ScrollBar.thumbImage = Image.createImage("/images/scroll.png");
        }
        catch (IOException ex) {}
        if (MainCanvas.isRtl()) {
            ScrollBar.arrowX = 6;
            ScrollBar.arrowColumnX = 8;
            ScrollBar.trackX = ScrollBar.arrowX;
        }
        else {
            ScrollBar.arrowX = 227;
            ScrollBar.arrowColumnX = 229;
            ScrollBar.trackX = ScrollBar.arrowX;
        }
        thumbWidth = ScrollBar.thumbImage.getWidth();
        thumbHeight = ScrollBar.thumbImage.getHeight();
    }
    
    public final void show() {
        this.forceVisible = true;
    }
    
    public final void setRange(final int itemCount, final int visibleCount) {
        this.itemCount = itemCount;
        this.visibleCount = visibleCount;
        if (this.itemCount < this.visibleCount) {
            return;
        }
        // Example: a track end of 187, a 20-pixel thumb and 11 items give (187 - 20) / 10 = 16.7
        // pixels per item. With fewer items than rows, the previous scale is kept.
        this.scale = (ScrollBar.trackEnd - ScrollBar.thumbHeight) / (this.itemCount - 1);
        this.thumbY = 52.0f;
    }
    
    public final void setPosition(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // In that example, index 5 gives 83 + 52 = 135, since the track starts at y 52.
        this.thumbY = (int)(this.selectedIndex * this.scale) + 52;
        // the last item pins the thumb to the bottom of the track
        if (this.selectedIndex == this.itemCount - 1) {
            this.thumbY = ScrollBar.trackEnd - ScrollBar.thumbHeight + 52.0f;
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (this.itemCount > this.visibleCount || this.forceVisible) {
            graphics.setColor(-10461088);
            graphics.fillRect(ScrollBar.arrowColumnX + 1, 52, ScrollBar.thumbWidth - 3, (int)ScrollBar.trackEnd);
            graphics.drawImage(ScrollBar.thumbImage, ScrollBar.arrowColumnX, (int)this.thumbY, 20);
            graphics.drawImage(ScrollBar.downArrow, ScrollBar.trackX, (int)ScrollBar.downArrowY, 20);
            graphics.drawImage(ScrollBar.upArrow, ScrollBar.trackX, 42, 20);
        }
    }
}
