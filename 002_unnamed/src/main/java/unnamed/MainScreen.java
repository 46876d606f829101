/*
 * Hosts two settings tabs and a soft-key bar, copying stored Preferences into their widgets on
 * construction and reacting to Select and Back in onCommand. Select acts on the focused widget of
 * the current tab: it toggles check boxes, cycles choice boxes, and for the first check box
 * pauses, resumes or restarts theme music. A failed restart shows an alert whose OK leads back
 * here. Pointer presses go first to the container, then to the right soft key, then to the active
 * tab, and a press the tab handles counts as Select.
 */
package unnamed;

public final class MainScreen extends TabContainer implements ItemChosenListener {

    private ItemGroup mainBar, alertBar;
    private OptionItem selectCommand, backCommand, okCommand;
    public SettingsScreen settingsScreen;
    public ActionScreen actionScreen;
    private AudioSettings owner;
    public Preferences settings;

    public MainScreen(AudioSettings midlet) {
        this.setTitle(StringTable.get(32));
        this.owner = midlet;
        settings = this.owner.getSettings();

        settingsScreen = new SettingsScreen(this);

        // The music box is shown checked only when music is on and the theme has not failed.
        if (settings.musicOn == true && AppController2.isThemeFailed() == false) {
            settingsScreen.firstItem.setChecked(true);
        } else {
            settingsScreen.firstItem.setChecked(false);
        }

        if (settings.vibrate == true) {
            settingsScreen.secondItem.setChecked(true);
        } else {
            settingsScreen.secondItem.setChecked(false);
        }

        // Codes 0 to 2 pick options by their display strings; any other code leaves the choice at
        // its default.
        if (settings.volume == 0) {
            settingsScreen.primaryChoice.selectOption(StringTable.get(89));
        } else if (settings.volume == 1) {
            settingsScreen.primaryChoice.selectOption(StringTable.get(83));
        } else if (settings.volume == 2) {
            settingsScreen.primaryChoice.selectOption(StringTable.get(100));
        }

        if (settings.difficulty == 0) {
            settingsScreen.secondaryChoice.selectOption(StringTable.get(39));
        } else if (settings.difficulty == 1) {
            settingsScreen.secondaryChoice.selectOption(StringTable.get(67));
        } else if (settings.difficulty == 2) {
            settingsScreen.secondaryChoice.selectOption(StringTable.get(111));
        }


        addTab(settingsScreen);

        actionScreen = new ActionScreen();
        actionScreen.primaryItem.setChecked(settings.searchSubfolders);
        // fileTypes needs at least four flags, taken in check box order.
        boolean[] fileTypes = settings.fileTypes;
        actionScreen.secondaryItem.setChecked(fileTypes[0]);
        actionScreen.thirdItem.setChecked(fileTypes[1]);
        actionScreen.fourthItem.setChecked(fileTypes[2]);
        actionScreen.fifthItem.setChecked(fileTypes[3]);

        addTab(actionScreen);

        selectCommand = new OptionItem(StringTable.get(34));
        backCommand = new OptionItem(StringTable.get(138));
        okCommand = new OptionItem(StringTable.get(64));

        mainBar = new ItemGroup();
        // Select is a bar item, while Back is only set as the focused item; the right soft key in
        // onPointerPressed fires whatever is focused.
        mainBar.addItem(selectCommand);
        mainBar.setFocusedItem(backCommand);
        mainBar.listener = this;

        setModel(mainBar);

        alertBar = new ItemGroup();
        alertBar.addItem(okCommand);
        alertBar.listener = this;
    }

    public final void onCommand(OptionItem source, ItemGroup group) {
        // Any command from alertBar, used only as the alert's listener, returns to this screen.
        if (group == alertBar) {
            AppController2.setCanvas(this);
        } else if (source == backCommand) {

            // Leaving with music unchecked stops the theme before advanceStateIf is called with
            // 412 and 411.
            if (settingsScreen.firstItem.isChecked() == false) {
                AppController2.stopThemeMusic();
            }

            AppController2.advanceStateIf((short) 412, (short) 411);
        } else if (source == selectCommand) {
            if (selectedIndex == 0) {
                SettingsScreen sets = settingsScreen;

                Widget selected = sets.getFocused();

                if (selected.equals(sets.firstItem)) {
                    boolean success = false;

                    // Unchecking only pauses the music and always toggles, returning before the
                    // failure path.
                    if (sets.firstItem.isChecked()) {
                        AppController2.pauseThemeMusic();
                        ((CheckBox) selected).toggle();
                        return;
                    }

                    // Checking resumes a theme that is still playing, or else restarts it through
                    // the owner chain. The box becomes checked only if that reports success.
                    if (AppController2.isThemePlaying()) {
                        success = AppController2.resumeThemeMusic();
                    } else {
                        success = sets.owner.owner.screenRouter.restartThemeMusic();
                    }

                    if (success) {
                        ((CheckBox) selected).toggle();
                    } else {
                        MainScreen screen = sets.owner;
                        AlertView alert = ServiceLocator.getInstance();

                        // On failure the box stays unchecked, and a shared alert with no timeout
                        // is shown with alertBar as its model.
                        alert.setType((byte) 3);
                        alert.disableTimeout();
                        alert.setMessage(StringTable.get(113));
                        alert.setModel(screen.alertBar);
                        AppController2.setCanvas(alert);
                    }
                } else if (selected.equals(sets.secondItem)) {
                    ((CheckBox) selected).toggle();
                } else if (selected.equals(sets.primaryChoice)) {
                    ((ChoiceBox) selected).selectNext();

                    // The choice cycles first, then its new text maps back to a code: any option
                    // other than the first two becomes 2, and the volume is applied at once.
                    byte vol = 0;

                    if (settingsScreen.primaryChoice.getSelectedOption().equals(StringTable.get(89))) {
                        vol = 0;
                    } else if (settingsScreen.primaryChoice.getSelectedOption().equals(StringTable.get(83))) {
                        vol = 1;
                    } else {
                        vol = 2;
                    }

                    AppController2.setThemeVolume(vol);
                } else if (selected.equals(sets.secondaryChoice)) {
                    ((ChoiceBox) selected).selectNext();
                }
            } else {
                ActionScreen abSets = actionScreen;

                // Every focusable item on the second tab is a CheckBox; the spacer focused first
                // takes no Select.
                Widget selected = abSets.getFocused();

                if (selected instanceof CheckBox) {
                    ((CheckBox) selected).toggle();
                }
            }
        }
    }

    /**
     * The container takes the drag first, then the active tab chosen by selectedIndex, whose
     * result is returned.
     */
    protected final boolean onPointerDrag(int x, int y) {
        super.onPointerDrag(x, y);

        TabPanel panel;

        if (selectedIndex == 0) {
            panel = settingsScreen;
        } else {
            panel = actionScreen;
        }

        return panel.onPointerDrag(x, y);
    }

    /**
     * Always reports the press as handled. The right soft key fires the focused item, Back, and
     * clears its pressed look; a press the tab handles fires the selected item, Select.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (super.onPointerPressed(x, y)) {
            return true;
        } else if (MainCanvas.inRightSoftKeyZone(x, y)) {
            onCommand(getModel().focusedItem, getModel());
            menuPanel.clearRightPressed();
        } else {
            TabPanel panel;

            if (selectedIndex == 0) {
                panel = settingsScreen;
            } else {
                panel = actionScreen;
            }

            if (panel.onPointerPressed(x, y)) {
                onCommand(getModel().selectedItem, getModel());
            }
        }

        return true;
    }

    /**
     * Each time the screen appears, it returns to the first tab and puts Select back in the bar.
     */
    public final void onShow() {
        super.onShow();

        selectTab(settingsScreen);
        mainBar.addItem(selectCommand);
    }

    /**
     * Both tabs put back the same select command.
     */
    public final void onTabChanged(int selectedIndex) {
        // Indices other than 0 and 1 leave the bar unchanged.
        switch (selectedIndex) {
            case 0:
                mainBar.addItem(selectCommand);
                break;

            case 1:
                mainBar.addItem(selectCommand);
                break;
        }
    }
}
