/*
 * Draws and drives the soft key band at the bottom of the screen and the pop-up list of an
 * ItemGroup's items. setModel or modelChanged loads the items and the three labels, and processKey
 * turns key codes into selection moves or notifications back to the ItemGroup. press, selectItem
 * and itemAt give pointer screens the same actions by position. Pressed flags set by press stay on
 * until the matching clear method is called, and paint reads them to highlight a label or row.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel
{
    /**
     * These layout values are fixed when the class is first initialised, so MainCanvas must
     * already have stored the screen size; a width of 240 gives panelWidth 236, rightLabelX 162,
     * rightEdgeX 234, menuMarginX 5 and middleLabelX 79.
     */
    private static final int textBaseline = MainCanvas.screenHeight - 5;
    private static final int panelWidth = MainCanvas.screenWidth - 4;
    private static final int rightLabelX = (panelWidth - 2) - 72;
    private static final int rightEdgeX = panelWidth - 2;
    private static final int menuMarginX = (panelWidth - 226) / 2;
    private static final int middleLabelX = 74 + menuMarginX;
    private static final Font smallFont = MainCanvas.plainFont;
    private static final Font boldFont = MainCanvas.boldFont;
    private boolean enabled;
    private static int bandHeight;
    private ItemGroup menu;
    private String leftText;
    private String middleText;
    private String rightText;
    private String[] items;
    private boolean canExpand;
    private boolean listOpen;
    private int selected;
    private boolean itemPressed;
    private boolean leftPressed;
    private boolean middlePressed;
    private boolean rightPressed;
    
    
    static {
    	// Pointer screens get a fixed 43 pixel band; other screens fit the band to the bold font
    	// plus 6 pixels.
    	if(AppController2.hasPointerScreen())
    		bandHeight = 43;
    	else
    		bandHeight = boldFont.getHeight() + 6;
    }
    
   
    public final void paint(Graphics g, boolean paintBand) {
        g.setColor(0x372902);
        final int bandY = MainCanvas.screenHeight - bandHeight;
        // The band is a 2 pixel black line at bandY with a Theme.windowFillColor fill below it
        // down to y 320, both 240 pixels wide whatever the screen size.
        if (paintBand) {
            g.setColor(0, 0, 0);
            g.setClip(0, bandY, 240, 320 - bandY);
            g.fillRect(0, bandY, 240, 2);
            final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.fillPolygon(new int[] { 0, 240, 240, 0 }, 0, new int[] { bandY + 2, bandY + 2, 320, 320 }, 0, 4, Theme.windowFillColor);
        }
        // On pointer screens the middle label is drawn only while setEnabled(true) is in force;
        // the left and right labels are always drawn.
        if(!(AppController2.hasPointerScreen() && !enabled))
        {	
	        g.setFont(MenuPanel.boldFont);
	        g.setClip(MenuPanel.middleLabelX, bandY, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
	        if(middlePressed) {
				int oldColor = g.getColor();
				g.setColor(Theme.selectionColor);
				g.fillRect(middleLabelX, bandY + 2, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
				g.setColor(oldColor);
			}
	        g.drawString(middleText, MenuPanel.middleLabelX + 39, AppController2.hasPointerScreen() ? textBaseline - (bandHeight / 4) : textBaseline, Graphics.HCENTER | Graphics.BOTTOM);
        }
        
        g.setFont(MenuPanel.smallFont);
        g.setClip(0, bandY, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
        if(leftPressed) {
			int oldColor = g.getColor();
			g.setColor(Theme.selectionColor);
			g.fillRect(0, bandY + 2, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
			g.setColor(oldColor);
		}
        // Pointer screens centre each label in a wider touch target and lift it by a quarter of
        // the band height (10 pixels for a 43 pixel band); keypad screens align labels to the left
        // and right edges.
        g.drawString(leftText, AppController2.hasPointerScreen() ? 38 : 2, AppController2.hasPointerScreen() ? textBaseline - (bandHeight / 4) : textBaseline, AppController2.hasPointerScreen() ? Graphics.HCENTER | Graphics.BOTTOM : Graphics.LEFT | Graphics.BOTTOM);
        g.setClip(MenuPanel.rightLabelX, bandY, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
        if(rightPressed) {
			int oldColor = g.getColor();
			g.setColor(Theme.selectionColor);
			g.fillRect(rightLabelX, bandY + 2, MainCanvas.screenWidth / 3, MenuPanel.bandHeight);
			g.setColor(oldColor);
		}
        g.drawString(rightText, AppController2.hasPointerScreen() ? rightEdgeX - 36 : rightEdgeX, AppController2.hasPointerScreen() ? textBaseline - (bandHeight / 4) : textBaseline, AppController2.hasPointerScreen() ? Graphics.HCENTER | Graphics.BOTTOM : Graphics.RIGHT | Graphics.BOTTOM);
        if (!this.listOpen) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            return;
        }
        final int lineHeight = MenuPanel.smallFont.getHeight() + 2;
        // Each row takes lineHeight + 6 pixels, plus 12 of padding; with a font height of 16 and
        // three items that is 3 * 24 + 12 = 84, and with bandY at 277 the box top sits at 192.
        final int boxHeight = this.items.length * (lineHeight + 6) + 12;
        final int boxY = bandY - boxHeight - 1;
        final int boxX = MainCanvas.isRtl() ? 205 : 35;
        // Rows are drawn upwards from just above the band, so item 0 is the bottom row; with font
        // height 16 and bandY 277 the first baseline is 277 - 12 - 9 + 8 = 264, then 241 and 218.
        int itemY = bandY - 12 - lineHeight / 2 + MenuPanel.smallFont.getHeight() / 2;
        int bgX = MainCanvas.isRtl() ? boxX - 200 : boxX - 4;
        int bgY = itemY - lineHeight;
        final int bgWidth = 205;
        final int bgHeight = lineHeight + (AppController2.hasPointerScreen() ? 10 : 2);
        final DirectGraphics dg2 = DirectUtils.getDirectGraphics(g);
        // Octagon with clipped corners around the popup list
        final int[] xp = { 10, 12, 228, 230, 230, 228, 12, 10 };
        final int[] yp = { boxY + 2, boxY, boxY, boxY + 2, boxY + boxHeight - 2, boxY + boxHeight, boxY + boxHeight, boxY + boxHeight - 2 };
        g.setClip(xp[0], yp[1], 221, boxHeight + 2);
        dg2.fillPolygon(xp, 0, yp, 0, 8, 0xACF6F4EA);
        dg2.drawPolygon(xp, 0, yp, 0, 8, 0xFF606060);
        g.setClip(xp[0] + 1, yp[1] + 1, 219, boxHeight - 1);
        for (int i = 0; i < this.items.length; ++i) {
            // Keypad screens always highlight the selected row; pointer screens highlight it only
            // while a row is held down (itemPressed).
            if ((!AppController2.hasPointerScreen() && i == this.selected) || (AppController2.hasPointerScreen() && itemPressed && i == this.selected)) {
                g.setColor(Theme.selectionColor);
                g.fillRoundRect(bgX, bgY, bgWidth, bgHeight + 1, 4, 4);
                g.setColor(-10461088);
                g.drawRoundRect(bgX, bgY, bgWidth, bgHeight, 4, 4);
                g.setColor(16777215);
            }
            else {
                g.setColor(0);
            }
            g.drawString(this.items[i], boxX, itemY, MainCanvas.isRtl() ? 40 : 36);
            // The integer halves differ by one whatever the font height, so the step is
            // lineHeight + 5, the font height + 7.
            bgY -= lineHeight + 6 + MenuPanel.smallFont.getHeight() / 2 - lineHeight / 2;
            itemY -= lineHeight + 6 + MenuPanel.smallFont.getHeight() / 2 - lineHeight / 2;
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
    
    public final boolean clearItemPressed() {
    	itemPressed = false;
    	return true;
    }
    
    public final boolean press(int x, int y) { 
    	
    	if(MainCanvas.inLeftSoftKeyZone(x, y))
    		leftPressed = true;
    	else if(MainCanvas.inMiddleSoftKeyZone(x, y))
    		middlePressed = true;
    	else if(MainCanvas.inRightSoftKeyZone(x, y))
    		rightPressed = true;
    	
    	int pointedItem = -1;
    	if((pointedItem = itemAt(x, y)) == -1)
    		return false;
    	
    	itemPressed = true;
    	// Steps the selection one row at a time through processKey, which changes it only while
    	// the list is open, with at most one pass over the items; with three items, selected at 2
    	// and row 0 pointed at, two steps reach 0.
    	for(int i = 0; pointedItem != selected && i < items.length; i++)
    		processKey(-2);
    	
    	return true;
    }
    
    private int itemAt(int x, int y) {
    	// With font height 16 (row step 23) and bandY 277, row 0 covers y 243 to 264 and row 1
    	// covers 220 to 241; y 242 hits neither, because each band excludes its ends.
    	if(x < 10 || x > 230)
    		return -1;
    	
    	int pointedItem = -1;	
    	
    	final int boxY = MainCanvas.screenHeight - bandHeight;
    	// The hit rows use font height + 7, the row step used in paint, so that each row's band
    	// holds its text.
    	final int lineHeight = MenuPanel.smallFont.getHeight() + 7;
    	
    	if(this.items == null)
    		return -1;
    	
        for (int i = 0; i < this.items.length; i++) 
        {
        	if(y < boxY - (i * lineHeight) - 12 
        	&& y > boxY - ((i + 1) * lineHeight) - 12) {
        		pointedItem = i;
        		break;
        	}
        }
        
        return pointedItem;
    }
    
    public final boolean selectItem(int x, int y) {
	    int pointedItem = -1;
    	
	    if((pointedItem = itemAt(x, y)) == -1)
			return false;
	    
	    // Closing the list first restores the normal labels through loadLabels, and only then is
	    // the model told which row was chosen.
	    itemPressed = false;
	    closeList();
	    menu.notifyItemAt(pointedItem);

		return true;
	}
    
    public final void setModel(ItemGroup mnu) {
        this.menu = mnu;
        // A null model blanks every label and the item list, so paint draws empty strings and
        // processKey returns false.
        if (this.menu == null) {
			rightText = middleText = leftText = "";
			items = null;
			canExpand = false;
			listOpen = false;
			selected = 0;
            return;
        }
        canExpand = this.menu.hasMultipleItems();
        items = this.menu.getItemTexts();
        loadLabels();
    }
    
    public final ItemGroup getModel() {
        return this.menu;
    }
    
    protected final void modelChanged(ItemGroup mnu) {
        // Updates from another model, or updates that arrive while the list is open, are ignored,
        // so the list's labels and selection are not replaced mid-use.
        if (mnu == this.menu && !listOpen) {
            canExpand = menu.hasMultipleItems();
            items = menu.getItemTexts();
            loadLabels();
        }
    }
    
    private void loadLabels() {
    	// The left label is empty with no items, the single item's own text with one item, and a
    	// StringTable entry with more.
    	switch (menu.items.size()) {
		case 0:
			leftText = "";
			break;
		case 1:
			leftText = ((OptionItem) menu.items.elementAt(0)).text;
			break;
		default:
			leftText = StringTable.get(104);
			break;
		}
    	
    	
    	middleText = menu.selectedItem != null ? menu.selectedItem.text : "";
    	rightText = menu.focusedItem != null ? menu.focusedItem.text : "";
    }
    
    public final boolean handleKey(final int key) {
        return processKey(key);
    }
    
    public final boolean processKey(final int key) {
        boolean consumed = true;
        if (menu == null) {
           return false;
        }
        if (listOpen)
        {
            switch (key) {
                case -1: {
                    // Key -1 raises the index and wraps from the last item to 0; key -2 below
                    // lowers it and wraps from 0 to the last.
                    if (selected < this.items.length - 1) {
                        ++selected;
                       
                    }
                    else {
                        selected = 0;
                       
                    }
                    break;
                }
                case -2: {
                    if (selected > 0) {
                        --selected;
                    }
                    else if (selected == 0) {
                        selected = this.items.length - 1;
                    }
                    
                    break;
                }
                case -5: {
                    this.closeList();
                    // While selected lies inside the list this test holds, so the chosen row is
                    // reported by its index.
                    if (selected <= this.menu.getItemTexts().length) {
                        menu.notifyItemAt(selected);
                        break;
                    }
                    menu.notifyChosen();
                    break;
                }
                case -7: {
                    closeList();
                    break;
                }
                default: {
                    consumed = false;
                }
            }
        }
        else {
            switch (key) {
            case -5: {
                if (middleText.length() > 0) {
                    menu.notifyChosen();
                }
                break;
            }
            case -6: {
                // Opening the list puts the selection on the last item, which is the top row, and
                // swaps all three labels for list labels; without a list, a non-empty left label
                // reports item 0 directly.
                if (canExpand) {
                    this.listOpen = true;
                    selected = items.length - 1;
                    this.leftText = "";
                    this.middleText = StringTable.get(34);
                    this.rightText = StringTable.get(136);
                    itemPressed = false;
                }
                else if (this.leftText.length() > 0) {
                    menu.notifyItemAt(0);
                }
                break;
            }
            case -7: {
                final ItemGroup menu = this.menu;
                if (this.rightText.length() > 0 && menu.listener != null) {
                    menu.listener.onCommand(menu.focusedItem, menu);
                    break;
                }
                break;
            }
            default: {
                consumed = false;
                break;
            }
        }
            
        }
        // Each handled key returns true even when its action was skipped, such as -5 with an empty
        // middle label, so the screen's own handler does not receive those keys.
        return consumed;
    }
    
    private void closeList() {
        listOpen = false;
        loadLabels();
    }
    
    public final boolean isListOpen() {
        return listOpen;
    }
    
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final void clearLeftPressed() {
		leftPressed = false;
	}
	
	public final void clearMiddlePressed() {
		middlePressed = false;
	}
	
	public final void clearRightPressed() {
		rightPressed = false;		
	}
}
