/*
 * Builds the second settings tab: a spaced list of five check boxes under a heading row.
 * MainScreen fills them from stored preferences and toggles them on Select.
 */
package unnamed;

public final class ActionScreen extends TabPanel {
    
    public CheckBox primaryItem, secondaryItem, thirdItem, fourthItem, fifthItem;
    private MarqueeLabel headerItem;
    
    public ActionScreen() {
        super(StringTable.get(110));
        tabSpacing = 2;

        addChild(new SpacerItem(10));
        primaryItem = new CheckBox(StringTable.get(35));
        addChild(primaryItem);
        
        // The first check box is added and then dropped again on devices without a pointer screen;
        // onShow repeats the removal each time the tab appears.
        if (!AppController2.hasPointerScreen()) {
            removeChild(primaryItem);
        }
        
        addChild(new SpacerItem(10));
        headerItem = new MarqueeLabel(null, StringTable.get(23));
        addChild(headerItem);
        secondaryItem = new CheckBox(StringTable.get(80));
        addChild(secondaryItem);
        thirdItem = new CheckBox(StringTable.get(76));
        addChild(thirdItem);
        fourthItem = new CheckBox(StringTable.get(143));
        addChild(fourthItem);
        fifthItem = new CheckBox(StringTable.get(2));
        addChild(fifthItem);
    }

    public final void onShow() {
        if (!AppController2.hasPointerScreen()) {
            removeChild(primaryItem);
        }

    }

}
