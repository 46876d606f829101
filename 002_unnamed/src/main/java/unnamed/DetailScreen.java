/*
 * Shows a read-only list of labelled rows describing a Profile, in either a detail layout or a
 * per-entry summary layout, plus a one-item soft-key bar. showDetails and showPanel fill the
 * detail layout, and showSummary and showStats fill the summary; each clears the rows first, so
 * only the last call's content is visible. showDetails and showSummary install a confirm command
 * that advances the application state. showPanel and showStats install a cancel command that
 * returns to the owner's tables screen. Most label pairs swap their two parts when MainCanvas
 * reports right-to-left.
 */
package unnamed;

import java.util.Vector;

public final class DetailScreen extends ListScreen implements ItemChosenListener {

    private OptionItem confirmCommand, cancelCommand;
    private ItemGroup actions;
    private ScoreManager app;

    public DetailScreen(ScoreManager app) {
        super(StringTable.get(121));
        this.app = app;
        // The group is this screen's model and reports chosen items back to onCommand.
        this.actions = new ItemGroup();
        actions.listener = this;
        setModel(actions);
        ((ModelScreen) this).focused = true;
    }

    /**
     * Clears all three soft keys' pressed state first. A tap in the middle zone confirms when an
     * item is selected, and a tap in the right zone cancels when one is focused; any other tap
     * returns false.
     */
    public final boolean onPointerPressed(int x, int y) {
        menuPanel.clearLeftPressed();
        menuPanel.clearMiddlePressed();
        menuPanel.clearRightPressed();
        if (MainCanvas.inMiddleSoftKeyZone(x, y) && actions.selectedItem != null) {
            onCommand(confirmCommand, actions);
            return true;
        } else if (MainCanvas.inRightSoftKeyZone(x, y) && actions.focusedItem != null) {
            onCommand(cancelCommand, actions);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Commands are matched by identity with the items most recently created by the show methods.
     * The confirm branch calls advanceStateIf with 16 and the current state.
     */
    public final void onCommand(OptionItem command, ItemGroup group) {
        if (command == cancelCommand) {
            AppController2.setCanvas(app.tablesScreen);
        } else if (command == confirmCommand) {
            AppController2.advanceStateIf((short) 16, AppController2.state);
        }

    }

    public final void showDetails(String title, Profile profile, boolean lyricsPane, String fileName, String status) {
        // The status argument becomes the title; the title argument only reaches appendDetailRows,
        // which shows it only when lyricsPane is true.
        this.setTitle(status);
        appendDetailRows(title, profile, lyricsPane, fileName);

        confirmCommand = new OptionItem(StringTable.get(64));

        // A new confirm item is created on each call, so clearing first leaves exactly one item,
        // the instance onCommand compares against.
        actions.clearItems();
        actions.addItem(confirmCommand);
    }

    private void appendDetailRows(String songTitle, Profile profile, boolean lyricsPane, String songPath) {
        int j;
        String lyrics;
        MarqueeLabel  label;

        clearChildren();

        // The lyrics row and the wrapped path rows exclude each other: with lyricsPane set,
        // songPath is ignored, and with neither, the list starts at the bonus row.
        if (lyricsPane) {
            lyrics = StringTable.get(69);

            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(songTitle, lyrics));
            } else {
                addChild(new MarqueeLabel(lyrics, songTitle));
            }
        } else if (songPath != null) {
            // Splits the path into lines that fit 188 pixels in the small bold font, one label per
            // line; in right-to-left mode each line takes the first slot.
            Vector wrappedLines = MainController.wrapText(songPath, 188, MainCanvas.smallBoldFont, true);
            int lineCount = wrappedLines.size();
            
            for (j = 0; j < lineCount; j++) {
                if (MainCanvas.isRtl()) {
                    label = new MarqueeLabel((String) wrappedLines.elementAt(j), null);
                } else {
                    label = new MarqueeLabel(null, (String) wrappedLines.elementAt(j));
                }

                label.setFont(MainCanvas.smallBoldFont);
                label.setMode((byte) 2);
                addChild(label);
            }
        }

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(profile.bonusA + "", StringTable.get(38)));
        } else {
            addChild(new MarqueeLabel(StringTable.get(38), profile.bonusA + ""));
        }

        // Read once and reused, so the quiz section and the final extra-value row are both shown
        // or both hidden.
        boolean audioEnabled = AppController2.isMusicQuizEnabled();

        if (audioEnabled) {
            addChild(new SpacerItem(5));


            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(null, StringTable.get(43)));
            } else {
                addChild(new MarqueeLabel(StringTable.get(43), null));
            }

            String label1 = StringTable.get(128);
            // Level over rating, for example level 4 and rating 7 give 4/7.
            String label2 = profile.level + "/" + profile.rating;

            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(label2, label1));
            } else {
                addChild(new MarqueeLabel(label1, label2));
            }

            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(profile.baseValue + "", StringTable.get(38)));
            } else {
                addChild(new MarqueeLabel(StringTable.get(38), profile.baseValue + ""));
            }
        }

        addChild(new SpacerItem(5));

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(null, StringTable.get(86)));
        } else {
            addChild(new MarqueeLabel(StringTable.get(86), null));
        }

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(profile.nickname, StringTable.get(12)));
        } else {
            addChild(new MarqueeLabel(StringTable.get(12), profile.nickname));
        }

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(profile.experience + "", StringTable.get(77)));
        } else {
            addChild(new MarqueeLabel(StringTable.get(77), profile.experience + ""));
        }

        if (audioEnabled) {
            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(profile.extraValue + "", StringTable.get(38)));
            } else {
                addChild(new MarqueeLabel(StringTable.get(38), profile.extraValue + ""));
            }
        }


    }

    /**
     * Unlike showDetails, the title argument here becomes the screen title directly.
     */
    public final void showSummary(Profile player, String avatarResource, String profileTitle) {
        setTitle(profileTitle);
        appendSummaryRows(player, avatarResource);
        confirmCommand = new OptionItem(StringTable.get(64));
        actions.clearItems();
        actions.addItem(confirmCommand);


    }

    private void appendSummaryRows(Profile player, String avatarResource) {
        clearChildren();

        // The avatar row is added only when a resource is given; showStats passes null, so its
        // list starts at the title row.
        if (avatarResource != null) {
            addChild(new MarqueeLabel(avatarResource, null));
        }

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(String.valueOf(player.bonusA), player.title));
        } else {
            addChild(new MarqueeLabel(player.title, String.valueOf(player.bonusA)));
        }

        addChild(new SpacerItem(3));

        if (AppController2.isMusicQuizEnabled()) {
            // The denominator is three per entry: level 5 with entryCount 4 gives (5/12).
            String title1 = StringTable.get(43) + " (" + player.level + "/" + (player.entryCount * 3) + ")";
            String value1 = String.valueOf(player.baseValue);

            if (MainCanvas.isRtl()) {
                addChild(new MarqueeLabel(value1, title1));

            } else {
                addChild(new MarqueeLabel(title1, value1));
            }
        }

        String title2 = StringTable.get(86) + " (" + player.weight + "/" + (player.entryCount * 3) + ")";
        String value2 = String.valueOf(player.extraValue);

        if (MainCanvas.isRtl()) {
            addChild(new MarqueeLabel(value2, title2));
        } else {
            addChild(new MarqueeLabel(title2, value2));
        }

        addChild(new SpacerItem(3));

        // One buffer is reused and emptied before each line. entryStats sets the loop count, so
        // entryNames, entryLevels, entryScores and entryBonuses must be at least as long.
        StringBuffer builder = new StringBuffer();
        int entryCount = player.entryStats.length;

        for (int i = 0; i < entryCount; i++) {
            builder.delete(0, builder.length());

            builder.append(player.entryNames[i]);
            builder.append(": ");

            if (AppController2.isMusicQuizEnabled()) {
                // Measured while the buffer holds only the name and colon, giving the pixel width
                // the padding loop must reach.
                int targetWidth = Theme.bodyFont.stringWidth(builder.toString());

                // Only the first character of the quiz heading is used as a tag, followed by the
                // level out of a fixed 3 and the score in brackets.
                builder.append(StringTable.get(43).charAt(0));
                builder.append(": ");
                builder.append(player.entryLevels[i]);
                builder.append("/");
                builder.append(3);
                builder.append(" (");
                builder.append(String.valueOf(player.entryScores[i]));
                builder.append(")");

                addChild(new MarqueeLabel("", builder.toString()));

                builder.delete(0, builder.length());

                // pad so the next line lines up under the first score column
                while (Theme.bodyFont.stringWidth(builder.toString()) < targetWidth) {
                    builder.append(" ");
                }
            }

            // With the quiz off, this text follows the name and colon on the same line, because
            // the buffer was not cleared.
            builder.append(StringTable.get(86).charAt(0));
            builder.append(": ");

            // Sums the first three stats of the entry, so each entryStats row needs at least three
            // values; stats 1, 2 and 0 with entryCount 4 print 3/12.
            int totalScore = 0;
            
            for (int j = 0; j < 3; j++) {
                totalScore += player.entryStats[i][j];
            }

            builder.append(totalScore);
            builder.append("/");
            builder.append(player.entryCount * 3);
            builder.append(" (");
            builder.append(String.valueOf(player.entryBonuses[i]));
            builder.append(")");

            addChild(new MarqueeLabel("", builder.toString()));
        }
    }

    /**
     * Reuses the detail layout with the lyrics row and no path rows, leaving the title and action
     * items as they are. The new cancel item becomes focused with no selection, which is what the
     * right-soft-key branch of onPointerPressed checks.
     */
    public final void showPanel(String songTitle, Profile profile) {
        appendDetailRows(songTitle, profile, true, null);

        cancelCommand = new OptionItem(StringTable.get(138));
        actions.setFocusedItem(cancelCommand);
        actions.clearSelection();

        
    }

    /**
     * Summary layout without an avatar row, with the same cancel setup as showPanel.
     */
    public final void showStats(Profile profile) {
        appendSummaryRows(profile, null);

        cancelCommand = new OptionItem(StringTable.get(138));
        actions.setFocusedItem(cancelCommand);
        actions.clearSelection();
       
    }
}
