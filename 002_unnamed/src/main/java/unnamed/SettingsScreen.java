/*
 * Builds the first settings tab: two check boxes and two three-option choice boxes with arrows,
 * separated by spacers. MainScreen sets their initial values and handles Select on them, reaching
 * back through owner to its alert bar and midlet.
 */
package unnamed;

public final class SettingsScreen extends TabPanel {
    
    public CheckBox firstItem, secondItem;
    public ChoiceBox primaryChoice, secondaryChoice;
    final MainScreen owner;

    public SettingsScreen(MainScreen screen) {
        super(StringTable.get(101));
        this.owner = screen;
        tabSpacing = 2;
        
        addChild(new SpacerItem(10));
        firstItem = new CheckBox(StringTable.get(13));
        if (!AppController2.hasPointerScreen()) {
            removeChild(firstItem);
        }
        addChild(firstItem);
        addChild(new SpacerItem(10));
        
        
        secondItem = new CheckBox(StringTable.get(31));
        addChild(secondItem);
        addChild(new SpacerItem(10));
        
        // Option order has to match the volume indices 0 to 2 that MainScreen maps.
        String[] volumes = new String[] {
            StringTable.get(89), StringTable.get(83), StringTable.get(100)
        };
        primaryChoice = new ChoiceBox(StringTable.get(28), volumes);
        primaryChoice.enableArrows();
        addChild(primaryChoice);
        
        // Difficulty options follow the order of the codes 0 to 2 that MainScreen maps.
        String[] difficulties = new String[] {
          StringTable.get(39), StringTable.get(67), StringTable.get(111)
        };
        
        secondaryChoice = new ChoiceBox(StringTable.get(120), difficulties);
        secondaryChoice.enableArrows();
        addChild(secondaryChoice);
    }

    /**
     * Without a pointer screen, the music check box is removed each time the tab is shown.
     */
    public final void onShow() {
        if (!AppController2.hasPointerScreen()) {
            removeChild(firstItem);
        }

    }

}
