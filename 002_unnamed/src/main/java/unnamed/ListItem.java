/*
 * Holds and draws one list row: its text, an optional icon, a tick when checked, a colour that
 * depends on the enabled state, and a focused state in which long text scrolls sideways. Font,
 * padding, row height and the scroll pause timer are static, so all rows share them, and the last
 * constructed row sets the padding. setBounds places the text, icon and check box for either
 * reading direction and cuts text that is too wide to fit with "..". startScroll and stopScroll
 * switch focus and swap between the full and the cut text, and paint advances the scroll.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem
{
    /**
     * Space above and below the text; each constructor resets it to 10 on pointer screens and 4
     * otherwise.
     */
    private static int padding;
    private static Image tickImage;
    /**
     * Read once when the class loads. setBounds and the scroll step in paint ask MainCanvas every
     * time, while the text clip in paint uses this copy.
     */
    private static boolean rtl;
    private static Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private int highlightX;
    private int top;
    private int highlightWidth;
    /**
     * Font height plus twice the padding, written by each constructor; for example, a 16-pixel
     * font with padding 4 gives 24.
     */
    private static int rowHeight;
    private int index;
    private String text;
    private int textAreaWidth;
    /**
     * The text actually drawn: the full text while focused, otherwise the cut text in fullText
     * when the row is truncated.
     */
    private String shownText;
    /**
     * Holds the cut text with ".." that setBounds builds; it stays null until a setBounds call
     * finds the text too wide.
     */
    private String fullText;
    private int textX;
    private int textY;
    private int textAnchor;
    /**
     * Colour for unfocused text, which setEnabled switches between the theme font colour and a
     * fixed colour.
     */
    private int backColor;
    private boolean truncated;
    private Image icon;
    private int iconX;
    private int iconY;
    private int iconAnchor;
    private int checkX;
    private boolean checked;
    private boolean enabled;
    private boolean highlighted;
    private boolean focused;
    /**
     * Horizontal shift of the drawn text in pixels while scrolling; it is 0 otherwise.
     */
    private int scrollOffset = 0;
    private static int ellipsisWidth;
    /**
     * Start of the current pause before scrolling. It is static, so starting the scroll on any row
     * restarts the pause for all rows.
     */
    private static long lastScrollTime;
    
    static {
        ListItem.padding = 10;
        ListItem.font = Theme.bodyFont;
        ListItem.rtl = MainCanvas.isRtl();
        try {
            ListItem.tickImage = Image.createImage("/images/tick.png");
        }
        catch (IOException ex) {}
        // Measured once with the font that is current when the class loads; constructors later
        // reassign the font without measuring again.
        ListItem.ellipsisWidth = ListItem.font.stringWidth("..");
    }
    
    /**
     * setContent runs while width is still 0, so any text with a positive width counts as
     * truncated until setBounds measures it against the real text area.
     */
    public ListItem(final int index, final String content, final Image image, final boolean b) {
        ListItem.padding = (AppController2.hasPointerScreen() ? 10 : 4);
        this.index = index;
        this.enabled = true;
        this.checked = b;
        this.backColor = Theme.fontColor;
        ListItem.font = Theme.bodyFont;
        this.setContent(content, image);
        ListItem.rowHeight = ListItem.font.getHeight() + (ListItem.padding << 1);
    }
    
    public final void highlight() {
        this.highlighted = true;
    }
    
    /**
     * Computed from the current static font and padding, so it matches rowHeight once a row has
     * been constructed.
     */
    public static int getRowHeight() {
        return ListItem.font.getHeight() + (ListItem.padding << 1);
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    public final void setContent(final String s, final Image icon) {
        this.text = s;
        this.shownText = this.text;
        this.icon = icon;
        if (ListItem.font.stringWidth(this.text) > this.width) {
            this.truncated = true;
            return;
        }
        this.truncated = false;
    }
    
    public final void setEnabled(final boolean enabled) {
        if ((this.enabled = enabled)) {
            this.backColor = Theme.fontColor;
            return;
        }
        this.backColor = 12632256;
    }
    
    /**
     * The text area is the width minus 35, or minus 60 with an icon, so a 200-wide row gives 165
     * or 140. Left to right with no icon, the text starts at x + 30 and the highlight at x + 20;
     * right to left, the text ends at x + width - 30. Icon and tick share iconX and are centred
     * vertically on the row.
     */
    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if (this.icon == null) {
            this.textAreaWidth = this.width - 35;
        }
        else {
            this.textAreaWidth = this.width - 60;
        }
        this.highlightWidth = this.width;
        this.top = this.y;
        this.textY = this.y + ListItem.padding;
        this.iconY = this.top + ListItem.rowHeight / 2;
        if (MainCanvas.isRtl()) {
            this.textX = this.x + this.width - 50;
            this.highlightX = this.x - 40;
            if (this.icon == null) {
                this.textX += 20;
                this.highlightX += 20;
            }
            this.checkX = this.x + this.width - 26;
            this.iconX = this.checkX + 8;
            // The anchors are Graphics flags: here 6 is VCENTER|LEFT and 24 is TOP|RIGHT; in the
            // other branch, 10 is VCENTER|RIGHT and 20 is TOP|LEFT.
            this.iconAnchor = 6;
            this.textAnchor = 24;
        }
        else {
            this.textX = this.x + 50;
            this.highlightX = this.x + 40;
            if (this.icon == null) {
                this.textX -= 20;
                this.highlightX -= 20;
            }
            this.checkX = this.x - 14;
            this.iconX = this.checkX + 40 - 8;
            this.iconAnchor = 10;
            this.textAnchor = 20;
        }
        if (ListItem.font.stringWidth(text) > this.textAreaWidth) {
            this.truncated = true;
            this.fullText = text;
            final boolean rtl = MainCanvas.isRtl();
            // cut the text where it plus ".." no longer fits, from the reading start
            int n = 0;
            for (int length = this.text.length(), i = 0; i < length; ++i) {
                if (rtl) {
                    n += ListItem.font.charWidth(this.text.charAt(length - 1 - i));
                }
                else {
                    n += ListItem.font.charWidth(this.text.charAt(i));
                }
                // Stops at the first character whose running width plus the ellipsis reaches the
                // area, and keeps only the characters before it. Example: 10-pixel characters, an
                // 8-pixel ellipsis and a 165 area stop at i = 15 (160 + 8 >= 165), which keeps 15
                // characters, 150 + 8 pixels.
                if (n + ListItem.ellipsisWidth >= this.textAreaWidth) {
                    if (rtl) {
                        this.fullText = this.fullText.substring(length - i, length);
                        this.fullText = new StringBuffer().append("..").append(this.fullText).toString();
                    }
                    else {
                        this.fullText = this.fullText.substring(0, i);
                        this.fullText = new StringBuffer().append(this.fullText).append("..").toString();
                    }
                    break;
                }
            }
            this.shownText = this.fullText;
            return;
        }
        // When the text fits, both the flag and shownText are reset, which undoes the state
        // setContent left.
        this.truncated = false;
        this.shownText = this.text;
    }
    
    public final void setChecked(final boolean checked) {
        this.checked = checked;
    }
    
    /**
     * Draws in layers: the icon box and icon, the tick at the icon position, the highlight
     * background, the focus background, then the text inside its own clip.
     */
    public final void paint(final Graphics graphics) {
        if (this.icon != null) {
            graphics.setColor(Theme.selectionColor);
            graphics.fillRoundRect(this.checkX, this.top, 40, ListItem.rowHeight, 14, 14);
            graphics.setColor(6316128);
            graphics.drawRoundRect(this.checkX, this.top, 40, ListItem.rowHeight, 14, 14);
            graphics.drawRoundRect(this.checkX, this.top + 1, 39, ListItem.rowHeight - 2, 14, 14);
            graphics.drawImage(this.icon, this.iconX, this.iconY, this.iconAnchor);
        }
        if (this.checked) {
            graphics.drawImage(ListItem.tickImage, this.iconX, this.iconY, this.iconAnchor);
        }
        if (this.highlighted) {
            graphics.setColor(12233093);
            graphics.fillRoundRect(this.highlightX, this.top, this.highlightWidth, ListItem.rowHeight, 14, 14);
            graphics.setColor(6316128);
            graphics.drawRoundRect(this.highlightX, this.top, this.highlightWidth, ListItem.rowHeight, 14, 14);
        }
        if (this.focused) {
            graphics.setColor(Theme.selectionColor);
            graphics.fillRoundRect(this.highlightX, this.top, this.highlightWidth, ListItem.rowHeight, 14, 14);
            graphics.setColor(6316128);
            graphics.drawRoundRect(this.highlightX, this.top, this.highlightWidth, ListItem.rowHeight, 14, 14);
            graphics.drawRoundRect(this.highlightX, this.top + 1, this.highlightWidth - 1, ListItem.rowHeight - 2, 14, 14);
            graphics.drawRoundRect(this.highlightX + 1, this.top + 1, this.highlightWidth - 1, ListItem.rowHeight - 2, 14, 14);
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // a focused, truncated text scrolls after a 2 second pause
        if (this.focused && this.truncated && System.currentTimeMillis() - ListItem.lastScrollTime >= 2000L) {
            final int stringWidth = ListItem.font.stringWidth(this.text);
            if (MainCanvas.isRtl()) {
                this.scrollOffset -= 2;
                if (this.scrollOffset + stringWidth + 20 < this.textAreaWidth) {
                    this.scrollOffset = 0;
                    ListItem.lastScrollTime = System.currentTimeMillis();
                }
            }
            else {
                // Left to right, the offset grows by 2 on every paint until the text's end has
                // passed. With text 300 wide and a 165 area it resets at 156, after 78 paints, and
                // the 2-second pause starts again, so the speed follows the repaint rate. Right to
                // left, it shrinks in the same way and moves the right-anchored text rightwards.
                this.scrollOffset += 2;
                if (this.scrollOffset + this.textAreaWidth - 20 > stringWidth) {
                    this.scrollOffset = 0;
                    ListItem.lastScrollTime = System.currentTimeMillis();
                }
            }
        }
        if (ListItem.rtl) {
            // Right to left, the clip extends leftwards from textX because the text is
            // right-anchored there.
            graphics.setClip(this.textX - this.textAreaWidth, this.textY, this.textAreaWidth, this.height);
        }
        else {
            graphics.setClip(this.textX, this.textY, this.textAreaWidth, this.height);
        }
        if (this.focused) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(this.backColor);
        }
        graphics.setFont(ListItem.font);
        // A null shownText is reset through the pair of calls, which are ordered so the focused
        // state ends as it was; together they also reset the offset and the shared pause.
        if (this.shownText == null) {
            if (this.focused) {
                this.stopScroll();
                this.startScroll();
            }
            else {
                this.startScroll();
                this.stopScroll();
            }
        }
        graphics.drawString(this.shownText, this.textX - this.scrollOffset, this.textY, this.textAnchor);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Shows the full text from offset 0 and restarts the shared pause, so scrolling begins 2
     * seconds later.
     */
    public final void startScroll() {
        this.focused = true;
        ListItem.lastScrollTime = System.currentTimeMillis();
        this.scrollOffset = 0;
        this.shownText = this.text;
    }
    
    /**
     * Goes back to the cut text only when the row is truncated; otherwise shownText is left as it
     * is.
     */
    public final void stopScroll() {
        this.focused = false;
        this.scrollOffset = 0;
        if (this.truncated) {
            this.shownText = this.fullText;
        }
    }
}
