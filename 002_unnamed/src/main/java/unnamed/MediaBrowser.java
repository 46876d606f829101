/*
 * Builds a table of known folder URLs with display labels from the fileconn.dir system properties,
 * keeps a saved list of chosen folders, and drives a FileBrowser whose entries are shown as
 * SoundTrack rows on a FileBrowserScreen. At the top level the list can start with a
 * bundled-tracks row and a device-root row, so bundledIndex, parentIndex and indexOffset must
 * agree across loadEntries, openEntry and playItem. Navigation tracks depth against rootIndex and
 * pushes each chosen row index on history, so goBack can reselect the row it came from.
 * startBrowsing resets that state and must run before the first loadEntries. Playback goes to a
 * MediaSlider, and failures go through AppController2.advanceStateIf.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Registers itself as a FileSystemListener in the constructor, but rootChanged is empty, so root
 * changes cause no action here.
 */
public final class MediaBrowser implements SliderListener, FileSystemListener {
    /**
     * Returned by getStatus; the failure paths in openEntry, goBack and addFolder set it to 101 or
     * 102.
     */
    private byte status = 102;
    /**
     * Suffixes for the fileconn.dir.* system properties; if the entry at index 0 is defined, the
     * constructor adds drive E: copies of the other folders.
     */
    private static final String[] FOLDER_NAMES = new String[] {
            "memorycard", "photos", "videos", "graphics", "tones", "music",
            "recordings", "themes", "collections", "games" };
    /**
     * Parallel to folderLabels: element i of one belongs with element i of the other, so both must
     * always be added together.
     */
    private Vector folderUrls;
    private Vector folderLabels;
    private AppController listener;
    private AudioSettings config;
    private FileBrowser fileBrowser;
    /**
     * Read from the MyMusicRootFolder app property, or "C:/" when that is absent, empty or does
     * not exist.
     */
    public String musicRootFolder;
    private String defaultFolderUrl1;
    private String defaultFolderUrl2;
    private String defaultFolderUrl3;
    private String defaultFolderUrl4;
    private String defaultFolderUrl5;
    /**
     * Set by refreshTracks from PackagedTracksLocation; read only when no saved folder list exists
     * yet.
     */
    private String startFolder;
    /**
     * Number of separators in musicRootFolder; depth equals this value while the top-level list is
     * shown.
     */
    private int rootIndex;
    /**
     * Goes up by one for each level entered in openEntry and down by one in goBack, so depth minus
     * rootIndex equals the history size.
     */
    private int depth;
    /**
     * 0 when a bundled-tracks row heads the top-level list, otherwise -1; openEntry compares the
     * chosen row with it.
     */
    private int bundledIndex;
    /**
     * Row index of the device-root row at the top level, or -1 when that row is not shown.
     */
    private int parentIndex;
    /**
     * Number of extra rows shown ahead of the directory entries at the top level; subtracted from
     * a row index to get the FileBrowser entry index.
     */
    private int indexOffset;
    private String[] bundledTracks;
    /**
     * True while the bundled track list is shown; FileBrowser did not move to show it, so goBack
     * only needs a refresh.
     */
    private boolean playingBundled;
    private RecentPaths folderList;
    private FileBrowserScreen listController;
    /**
     * Rows currently on screen; the mark and folder methods index into it by row number.
     */
    private SoundTrack[] items;
    /**
     * 2 while browsing folders and 1 while the saved folder list is shown.
     */
    public byte state;
    /**
     * Holds path, file count and size in KB (null for bundled tracks), filled by showInfo and
     * fillPathInfo and read by showIfAllowed.
     */
    private String[] pathInfo = new String[3];
    private MediaSlider slider;
    /**
     * Row indexes, stored as strings, chosen at each level entered; goBack pops one to restore the
     * selection.
     */
    private Stack history;
    /**
     * Row that loadEntries selects after it rebuilds the list; 0 after a new level is entered.
     */
    private int savedPosition = 0;
    /**
     * Set while the device-root row is being browsed; listing errors then show an empty list
     * instead of failing.
     */
    private boolean inFallback;

    /**
     * The folder table and app properties are read first, then refreshTracks (which needs config
     * and fileBrowser) sets startFolder, which the folder-list setup below reads.
     */
    public MediaBrowser(final AppController listener,
            final PairIconPanel iconPanel) {
        this.listener = listener;
        this.folderUrls = new Vector();
        this.folderLabels = new Vector();
        // Index 0 is always the bundled-tracks location; loadEntries and fillPathInfo use this
        // entry for the bundled row and for its label.
        this.folderUrls.addElement("/sounds/");
        this.folderLabels.addElement(StringTable.get(137));
        for (int i = 0; i < FOLDER_NAMES.length; ++i) {
            final String dirUrl = System.getProperty("fileconn.dir."
                    + MediaBrowser.FOLDER_NAMES[i]);
            final String dirLabel = System.getProperty("fileconn.dir."
                    + MediaBrowser.FOLDER_NAMES[i] + ".name");
            // A folder is added only when both its URL and its label are defined, so the two
            // vectors stay the same length.
            if (dirUrl != null && dirLabel != null) {
                this.folderUrls.addElement(dirUrl);
                this.folderLabels.addElement(dirLabel);
                // Each folder after the first also gets a drive E: copy whenever the first
                // folder's URL property is defined.
                if (System.getProperty("fileconn.dir."
                        + MediaBrowser.FOLDER_NAMES[0]) != null && i > 0) {
                    // Same folder on the memory card (drive E:)
                    final String memoryCardUrl = "file:///E:"
                            + dirUrl.substring(24);
                    // The label is the label at index 1 followed by dirLabel from just past the
                    // first character 47 found after its first character.
                    final String memoryCardLabel = this.folderLabels
                            .elementAt(1)
                            + dirLabel.substring(dirLabel.substring(1)
                                    .indexOf(47) + 2);
                    this.folderUrls.addElement(memoryCardUrl);
                    this.folderLabels.addElement(memoryCardLabel);
                }
            }
        }
        // When the device names its tones folder, the phone ringtone and alert-tone folders from
        // AppController2 are added with labels built from that name.
        final String phoneLabel;
        if ((phoneLabel = System.getProperty("fileconn.dir.tones.name")) != null) {
            if (phoneLabel.length() > 0) {
                this.folderUrls.addElement(AppController2.RINGTONES_DIR);
                this.folderLabels.addElement(phoneLabel
                        + AppController2.RINGTONES_LABEL + "/");
                this.folderUrls.addElement(AppController2.ALERT_TONES_DIR);
                this.folderLabels.addElement(phoneLabel
                        + AppController2.ALERT_TONES_LABEL + "/");
            }
        }
        // The memory card's tone folders are labelled from the phone's tones label, so they are
        // added only when the device names its tones folder.
        if (System.getProperty("fileconn.dir." + MediaBrowser.FOLDER_NAMES[0]) != null
                && phoneLabel != null) {
            // The label at index 1 without its last character.
            final String memoryCardLabel2 = ((String) this.folderLabels.elementAt(1))
                    .substring(
                            0,
                            ((String) this.folderLabels.elementAt(1)).length() - 1);
            this.folderUrls.addElement("file:///E:/predeftones/predefalerttones/");
            // Unlike the labels built in the loop above, the +1 here keeps the character 47 that
            // was found, so externalLabel begins with it.
            final String externalLabel = phoneLabel.substring(phoneLabel
                    .substring(1).indexOf(47) + 1);
            this.folderLabels.addElement(memoryCardLabel2 + externalLabel
                    + AppController2.ALERT_TONES_LABEL + "/");
            this.folderUrls.addElement("file:///E:/predeftones/predefringtones/");
            this.folderLabels.addElement(memoryCardLabel2 + externalLabel
                    + AppController2.RINGTONES_LABEL + "/");
        }
        this.defaultFolderUrl1 = AppController2
                .getAppProperty("DefaultFolderURL1");
        this.defaultFolderUrl2 = AppController2
                .getAppProperty("DefaultFolderURL2");
        this.defaultFolderUrl3 = AppController2
                .getAppProperty("DefaultFolderURL3");
        this.defaultFolderUrl4 = AppController2
                .getAppProperty("DefaultFolderURL4");
        this.defaultFolderUrl5 = AppController2
                .getAppProperty("DefaultFolderURL5");
        this.musicRootFolder = AppController2
                .getAppProperty("MyMusicRootFolder");
        if (this.musicRootFolder == null || this.musicRootFolder.length() <= 0
                || !FileBrowser.exists2(this.musicRootFolder)) {
            this.musicRootFolder = "C:/";
        }
        // For example, "C:/" contains one separator, so rootIndex is 1 and top-level browsing
        // happens at depth 1.
        this.rootIndex = FileBrowser.countSeparators(this.musicRootFolder);
        this.config = AudioSettings.getInstance();
        this.fileBrowser = new FileBrowser();
        // The returned strings are discarded; showIfAllowed reads the same three keys again when
        // it builds its screen.
        StringTable.get(61);
        StringTable.get(24);
        StringTable.get(29);
        // Sets the filters, bundledTracks, startFolder and the row offsets used by the list below.
        this.refreshTracks();
        this.folderList = new RecentPaths();
        SaveManager.getInstance();
        // A saved list is loaded as it is; otherwise the list is seeded from startFolder and the
        // defaults, and then saved so the next start loads it.
        if (SaveManager.hasRecordStore("FolderList")) {
            SaveManager.getInstance();
            SaveManager.loadFolderList(this.folderList);
        } else {
            if (this.startFolder != null) {
                if (this.startFolder.startsWith("/sounds/")) {
                    this.folderList.add(this.startFolder);
                } else {
                    if (!this.startFolder.endsWith("/")) {
                        this.startFolder = this.startFolder + "/";
                    }
                    this.startFolder = "file:///" + this.startFolder;
                    if (FileBrowser.exists2(this.startFolder)) {
                        this.folderList.add(this.startFolder);
                    }
                }
            }
            if (this.defaultFolderUrl1 != null) {
                this.folderList.add("file:///" + this.defaultFolderUrl1);
            }
            if (this.defaultFolderUrl2 != null) {
                this.folderList.add("file:///" + this.defaultFolderUrl2);
            }
            if (this.defaultFolderUrl3 != null) {
                this.folderList.add("file:///" + this.defaultFolderUrl3);
            }
            if (this.defaultFolderUrl4 != null) {
                this.folderList.add("file:///" + this.defaultFolderUrl4);
            }
            if (this.defaultFolderUrl5 != null) {
                this.folderList.add("file:///" + this.defaultFolderUrl5);
            }
            SaveManager.getInstance();
            SaveManager.initFolderList();
            SaveManager.getInstance();
            SaveManager.saveFolderList(this.folderList);
        }
        this.listController = new FileBrowserScreen(this);
        this.listController.addChild(iconPanel);
        // The slider takes the list screen's items as its model, so both show the same rows.
        this.slider = new MediaSlider(this);
        this.slider.setModel(this.listController.items);
        FileSystemRegistry.addFileSystemListener(this);
        this.history = new Stack();
    }

    /**
     * Sets the file filters from the supported formats, works out the bundled track list and start
     * folder, then sets the top-level row layout.
     */
    public final void refreshTracks() {
        this.fileBrowser.setFilters(this.config.getSupportedFormats());
        // The returned value is discarded; the property is read again below when it is needed.
        AppController2.getAppProperty("BundledTracks");
        this.bundledIndex = -1;
        final String location;
        // No PackagedTracksLocation means no start folder; the value "BundledTracks" (any case)
        // means parse the bundled list; any other value is taken as the start folder.
        if ((location = AppController2.getAppProperty("PackagedTracksLocation")) != null) {
            if (location.equalsIgnoreCase("BundledTracks")) {
                final String tracksList;
                if ((tracksList = AppController2.getAppProperty("BundledTracks")) != null) {
                    // Split the comma separated track list
                    final String delim = ",";
                    final String str = tracksList;
                    final Vector result = new Vector();
                    int last = 0;
                    int pos = 0;
                    final int dlen = delim.length();
                    // For example, "a.mp3,b.amr" gives ["a.mp3", "b.amr"], and "a.mp3," gives
                    // ["a.mp3", ""], because the piece after the last comma is always added.
                    pos = str.indexOf(delim, last);
                    while (pos != -1) {
                        result.addElement(str.substring(last, pos));
                        last = pos + dlen;
                        pos = str.indexOf(delim, last);
                    }
                    if (last <= str.length()) {
                        result.addElement(str.substring(last));
                    }
                    final String[] array = new String[result.size()];
                    result.copyInto(array);
                    this.bundledTracks = array;
                } else {
                    this.bundledTracks = new String[0];
                }
                // bundledIndex is decided from the list before filtering, so it stays 0 even if
                // filtering later removes every name.
                if (this.bundledTracks.length > 0) {
                    this.bundledIndex = 0;
                    this.startFolder = "/sounds/";
                } else {
                    this.startFolder = null;
                }
            } else {
                this.startFolder = location;
            }
        } else {
            this.startFolder = null;
        }
        // For example, with bundled tracks and a music root outside FileBrowser.rootPath, the rows
        // are bundled (0), device root (1), then directory entry 0 at row 2, so the offset is 2.
        if (this.bundledIndex == 0) {
            if (this.musicRootFolder.startsWith(FileBrowser.rootPath)) {
                this.parentIndex = -1;
                this.indexOffset = 1;
            } else {
                this.parentIndex = 1;
                this.indexOffset = 2;
            }
        } else if (this.musicRootFolder.startsWith(FileBrowser.rootPath)) {
            this.parentIndex = -1;
            this.indexOffset = 0;
        } else {
            this.parentIndex = 0;
            this.indexOffset = 1;
        }
        if (this.bundledTracks == null) {
            return;
        }
        // A name is kept when its upper-cased form ends with one of the formats, so the formats
        // must be upper case to match.
        final Vector filtered = filterByExtension(this.bundledTracks,
                this.config.getSupportedFormats());
        this.bundledTracks = new String[filtered.size()];
        filtered.copyInto(this.bundledTracks);
    }

    /**
     * Resets browsing to the music root at depth rootIndex, with empty history and the first row
     * selected.
     */
    public final void startBrowsing() {
        this.state = 2;
        this.folderList.pruneMissing();
        try {
            this.fileBrowser.openPath(this.musicRootFolder);
        } catch (IOException ex) {
            // The listing that follows then fails and reports the folder error, rather than
            // showing the device root of an earlier visit as empty.
            this.inFallback = false;
        }
        // Set even when opening failed, so the next loadEntries takes the top-level layout.
        this.depth = this.rootIndex;
        this.history.removeAllElements();
        this.savedPosition = 0;
    }

    /**
     * Lists the current folder, adds the extra top-level rows, flags rows already in the saved
     * list, then restores the selection to savedPosition.
     */
    public final void loadEntries() throws IOException {
        try {
            String[] names;
            try {
                names = this.fileBrowser.listEntries();
            } catch (IOException ex3) {
                // Only a failure while browsing the device root shows an empty list; any other
                // IOException goes to the caller.
                if (this.inFallback) {
                    this.items = new SoundTrack[0];
                    this.listController.showItems(this.items);
                    return;
                }
                throw ex3;
            } catch (Exception ex4) {
                if (this.inFallback) {
                    this.items = new SoundTrack[0];
                    this.listController.showItems(this.items);
                    return;
                }
                throw new IOException();
            }
            // Top-level extra rows are counted here the same way they are added below, so the
            // array exactly fits every row.
            int extra = names.length;
            if (this.depth == this.rootIndex) {
                if (this.parentIndex != -1) {
                    ++extra;
                }
                if (this.bundledIndex != -1) {
                    ++extra;
                }
            }
            this.items = new SoundTrack[extra];
            int index = 0;
            if (this.depth == this.rootIndex) {
                if (this.bundledIndex != -1) {
                    this.items[0] = new SoundTrack("" + this.folderUrls
                            .elementAt(0),
                            "" + this.folderLabels.elementAt(0));
                    // The looping flag serves as this class's mark for rows whose path is already
                    // in the saved folder list.
                    if (this.folderList.contains(this.items[0].getPath())) {
                        this.items[0].setLooping(true);
                    }
                    ++index;
                }
                if (!this.musicRootFolder.startsWith(FileBrowser.rootPath)
                        && this.parentIndex != -1) {
                    this.items[index] = new SoundTrack("" + this.folderUrls
                            .elementAt(1),
                            "" + this.folderLabels.elementAt(1));
                    if (this.folderList.contains(this.items[index].getPath())) {
                        this.items[index].setLooping(true);
                    }
                    ++index;
                }
            }
            for (int i = 0; i < names.length; ++i) {
                final String absolute = this.fileBrowser.getCurrentUrl()
                        + names[i];
                final int foundIndex;
                // Entries that match a known folder URL take its label; other entries get a null
                // label.
                if ((foundIndex = this.folderUrls.indexOf(absolute)) >= 0) {
                    this.items[index] = new SoundTrack("" + this.folderUrls
                            .elementAt(foundIndex),
                            "" + this.folderLabels.elementAt(foundIndex));
                } else {
                    this.items[index] = new SoundTrack(absolute, null);
                }
                if (this.folderList.contains(this.items[index].getPath())) {
                    this.items[index].setLooping(true);
                }
                ++index;
            }
            this.listController.showItems(this.items);
            final FileBrowserScreen listController = this.listController;
            final int savedPosition = this.savedPosition;
            final ItemList list = listController.itemList;
            // The saved row is selected only if it still exists, for example after files were
            // removed.
            if (savedPosition < list.items.size()) {
                list.selectIndex(savedPosition);
                // Scrolls so that the selected row is the last visible one: with selection 7 and
                // visibleCount 5, rows 3 to 7 are shown; the result is never below 0.
                list.firstVisible = list.getSelectedIndex()
                        - list.visibleCount + 1;
                if (list.firstVisible < 0) {
                    list.firstVisible = 0;
                }
                list.layoutItems();
                if (!AppController2.isThemeFailed()) {
                    list.selected.startScroll();
                }
                list.scrollBar.setPosition(list.getSelectedIndex());
                if (list.listener != null) {
                    list.listener.onIndexChanged(list.getSelectedIndex());
                }
            }
        } catch (Throwable thrown) {
            // Passes any Throwable, including the IOException, on unchanged and not wrapped.
            throw rethrow(thrown);
        }
    }

    private void setBundledItems(final String[] array) {
        this.items = new SoundTrack[array.length];
        for (int i = 0; i < this.items.length; ++i) {
            // Paths get the same "/sounds/" prefix as getBundledPaths, so both describe the same
            // tracks.
            this.items[i] = new SoundTrack("/sounds/" + array[i], null);
        }
        this.listController.showItems(this.items);
    }

    private static Vector filterByExtension(final String[] array,
            final String[] supportedFormats) {
        // A null list gives null, and refreshTracks checks for null before it calls this method.
        if (array == null) {
            return null;
        }
        final Vector filtered = new Vector();
        for (int i = 0; i < array.length; ++i) {
            final String name = array[i];
            boolean match = false;
            for (int j = 0; j < supportedFormats.length; ++j) {
                if (name.toUpperCase().endsWith(supportedFormats[j])) {
                    match = true;
                    break;
                }
            }
            if (match) {
                filtered.addElement(name);
            }
        }
        return filtered;
    }

    public final byte getStatus() {
        return this.status;
    }

    public final void refreshView() {
        AppController2.setCanvas(this.listController);
    }

    public final void persistFolders() {
        SaveManager.getInstance();
        SaveManager.saveFolderList(this.folderList);
    }

    public final String[] getItemPaths() {
        // Missing folders are dropped first, so callers only get paths that pass pruneMissing.
        this.folderList.pruneMissing();
        return this.folderList.toArray();
    }

    public final boolean hasBundledTracks() {
        if (this.bundledIndex == -1) {
            return false;
        }
        return true;
    }

    public final String[] getBundledPaths() {
        if (this.bundledTracks == null) {
            return null;
        }
        final String[] paths = new String[this.bundledTracks.length];
        for (int i = 0; i < this.bundledTracks.length; ++i) {
            paths[i] = "/sounds/".concat(this.bundledTracks[i]);
        }
        return paths;
    }

    /**
     * Pushes the row before moving, so goBack can restore it. At the top level the row picks the
     * bundled list, the device root or a directory entry, for example row 5 with offset 2 opens
     * entry 3.
     */
    public final void openEntry(final int selectedIndex) {
        this.history.push("" + selectedIndex);
        this.savedPosition = 0;
        this.folderList.pruneMissing();
        this.inFallback = false;
        try {
            if (this.depth == this.rootIndex) {
                // The bundled list is built here and FileBrowser is not moved; playingBundled
                // tells goBack and playItem about it.
                if (selectedIndex == this.bundledIndex) {
                    ++this.depth;
                    this.setBundledItems(this.bundledTracks);
                    this.playingBundled = true;
                    return;
                }
                if (selectedIndex == this.parentIndex) {
                    // Set before openRoot, so a failure there, or in the next listing, still
                    // enters a level and shows an empty list.
                    this.inFallback = true;
                    this.fileBrowser.openRoot();
                    ++this.depth;
                    this.listener.refreshBrowser();
                    return;
                }
                this.fileBrowser.enterDirectory(selectedIndex
                        - this.indexOffset);
                ++this.depth;
                this.listener.refreshBrowser();
                return;
            }
            this.fileBrowser.enterDirectory(selectedIndex);
            ++this.depth;
            this.listener.refreshBrowser();
        } catch (IOException ex) {
            // When the device root fails to open, the level is still entered, so goBack's pop and
            // depth count stay matched.
            if (this.inFallback) {
                if (this.depth == this.rootIndex) {
                    ++this.depth;
                }
                this.listener.refreshBrowser();
                return;
            }
            // No level was entered, so the index pushed above is dropped again.
            this.history.pop();
            this.status = 102;
            AppController2.advanceStateIf((short) 127, (short) 102);
        }
    }

    /**
     * Goes up one level and reselects the row that was opened, or leaves the browser from the top
     * level.
     */
    public final void goBack() {
        // Stops a pending playback that playItem started before the list changes.
        if (this.listController.loading) {
            this.slider.release();
            this.listController.loading = false;
        }
        if (this.depth == this.rootIndex) {
            final AppController listener = this.listener;
            if (AppController2.advanceStateIf((short) 135, (short) 102)) {
                AppController2.setCanvas(listener.display);
            }
            this.savedPosition = 0;
            this.history.removeAllElements();
            return;
        }
        // Every deeper level pushed exactly one entry in openEntry, so the pop here matches depth
        // > rootIndex.
        this.savedPosition = Integer.parseInt((String) this.history.pop());
        --this.depth;
        // Leaving the bundled list needs only a refresh, because FileBrowser still points at the
        // music root.
        if (this.playingBundled) {
            this.listener.refreshBrowser();
            this.playingBundled = false;
            return;
        }
        try {
            // A FileBrowser in state 1 at depth 0 is reopened at the music root instead of moving
            // up.
            if (this.fileBrowser.getState() == 1
                    && this.fileBrowser.getDepth() == 0) {
                this.fileBrowser.openPath(this.musicRootFolder);
                this.listener.refreshBrowser();
                return;
            }
            // Leaving the device root goes back to the music root, because the device root is not
            // below it.
            if (this.inFallback && this.depth == this.rootIndex) {
                this.fileBrowser.openPath(this.musicRootFolder);
                this.listener.refreshBrowser();
                return;
            }
            this.fileBrowser.goUp();
            this.listener.refreshBrowser();
        } catch (IOException ex) {
            this.status = 102;
            AppController2.advanceStateIf((short) 127, (short) 102);
        }
    }

    public final void markItem(final int n) {
        this.items[n].setLooping(true);
    }

    /**
     * Adds row n's folder to the saved list and marks it. A missing folder sets status 101 for the
     * device-root URL and 102 otherwise; a refused add shows message 107.
     */
    public final boolean addFolder(final int n) {
        final SoundTrack soundTrack;
        final String path;
        if (!(path = (soundTrack = this.items[n]).getPath())
                .startsWith("/sounds/")
                && !FileBrowser.exists2(path)) {
            if (path.equals("file:///" + FileBrowser.rootPath)) {
                this.status = 101;
            } else {
                this.status = 102;
            }
            AppController2.advanceStateIf((short) 127, (short) 102);
            return false;
        }
        // A false result from add means the list refused the path, and the row stays unmarked.
        if (this.folderList.add(path)) {
            soundTrack.setLooping(true);
            return true;
        }
        if (AppController2.advanceStateIf((short) 150, (short) 102)) {
            final FileBrowserScreen listController = this.listController;
            listController.messageDialog.setType((byte) 3);
            listController.messageDialog.disableTimeout();
            listController.messageDialog.setMessage(StringTable.get(107));
            listController.dialogBar.reset();
            listController.dialogBar.setFocusedItem(listController.okCommand);
            listController.messageDialog.setModel(listController.dialogBar);
            AppController2.setCanvas(listController.messageDialog);
        }
        return false;
    }

    /**
     * Drops the folder from the saved list right away, unlike commitFolderList, which waits for
     * the rows to be unmarked.
     */
    public final void removeFolder(final int n) {
        final String path = this.items[n].getPath();
        this.folderList.remove(path);
        this.items[n].setLooping(false);
    }

    public final void unmarkItem(final int n) {
        this.items[n].setLooping(false);
    }

    public final void unmarkAll() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].setLooping(false);
        }
    }

    public final void markAll() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].setLooping(true);
        }
    }

    /**
     * Shows the saved folders as rows, all marked; unmarking and then commitFolderList removes
     * folders.
     */
    public final void showFolderList() {
        this.state = 1;
        this.folderList.pruneMissing();
        final int size = this.folderList.count;
        this.items = new SoundTrack[size];
        final String[] array = this.folderList.toArray();
        for (int i = 0; i < size; ++i) {
            int index;
            if ((index = this.folderUrls.indexOf(array[i])) >= 0) {
                this.items[i] = new SoundTrack("" + this.folderUrls
                        .elementAt(index), "" + this.folderLabels
                        .elementAt(index));
            } else {
                this.items[i] = new SoundTrack(array[i], null);
            }
            this.items[i].setLooping(true);
        }
        final FileBrowserScreen listController = this.listController;
        final SoundTrack[] items = this.items;
        // An empty list puts listView in place of itemList; otherwise itemList is shown with its
        // first row selected.
        if (items.length == 0) {
            listController.removeChild(listController.itemList);
            listController.addChild(listController.listView);
            listController.entries = items;
            listController.emptyPanel.clearItems();
            listController.emptyPanel.clearFocus();
        } else {
            listController.removeChild(listController.listView);
            listController.setEntries(items);
            listController.addChild(listController.itemList);
            listController.itemList.selectIndex(0);
            if (items[0].getLooping()) {
                listController.emptyPanel.setFocusedItem(listController.initialFocus);
            }
        }
        listController.setModel(listController.emptyPanel);
    }

    /**
     * Removes every folder whose row is no longer marked, then goes back to browsing.
     */
    public final void commitFolderList() {
        for (int i = 0; i < this.items.length; ++i) {
            if (!this.items[i].getLooping()) {
                final String path = this.items[i].getPath();
                this.folderList.remove(path);
            }
        }
        this.state = 2;
        this.listener.refreshBrowser();
    }

    /**
     * For file URLs the path must exist before the info screen is started; bundled and other paths
     * skip the check.
     */
    public final void showInfo(final String s) {
        this.pathInfo = new String[3];
        this.pathInfo[0] = s;
        if (s.startsWith("file:///")) {
            if (!FileBrowser.exists2(s)) {
                AppController2.advanceStateIf((short) 127, (short) 102);
                return;
            }
            this.listener.showFolderInfo();
            return;
        }
        this.listener.showFolderInfo();
    }

    public final void returnToMain() {
        this.listener.showScreen(0);
    }

    public final void exitBrowser() {
        this.listener.closeBrowser();
    }

    /**
     * Turns row n into a URL using the same offset rules as openEntry. A load result of 1 starts
     * playback, -1 selects message 113, and any other value selects message 6.
     */
    public final void playItem(final int n) {
        // Bundled rows carry their own path, so FileBrowser is not asked for them.
        String s;
        if (playingBundled) {
            s = items[n].getPath();
        } else if (depth == rootIndex) {
            s = fileBrowser.getEntryUrl(n - indexOffset);
        } else {
            s = fileBrowser.getEntryUrl(n);
        }
        String errorText;
        final byte load;
        if ((load = slider.load(s)) == 1) {
            final FileBrowserScreen listController = this.listController;
            // Recording that a load is in progress lets goBack release the slider if the user
            // leaves first.
            listController.loading = true;
            listController.suspend();
            AppController2.setCanvas(this.slider);
            return;
        }
        // Any result other than 1 frees the slider before the error dialog opens.
        this.slider.release();
        if (load == -1) {
            errorText = StringTable.get(113);
        } else {
            errorText = StringTable.get(6);
        }
        if (AppController2.advanceStateIf((short) 148, (short) 102)) {
            final FileBrowserScreen listController = this.listController;
            listController.messageDialog.setType((byte) 2);
            listController.messageDialog.setMessage(errorText);
            listController.dialogBar.reset();
            listController.dialogBar.setFocusedItem(listController.okCommand);
            listController.messageDialog.setModel(listController.dialogBar);
            AppController2.setCanvas(listController.messageDialog);
        }
    }

    public final void showDetails() {
        this.slider.release();
        this.listController.reshow();
    }

    /**
     * Fills pathInfo for showIfAllowed: display path, matching file count, and size in KB.
     */
    public final void fillPathInfo() throws IOException {
        this.fileBrowser.fileCount = 0;
        // For the bundled location, the count is the number of filtered bundled tracks and the
        // size is null, so no size section is shown.
        if (this.pathInfo[0].equals("/sounds/")) {
            this.pathInfo[0] = SoundTrack.DEFAULT_ROOT;
            this.pathInfo[1] = String.valueOf(this.bundledTracks.length);
            this.pathInfo[2] = null;
            return;
        }
        this.fileBrowser.countMatching(this.pathInfo[0]);
        final int fileCount = this.fileBrowser.getFileCount();
        final long directorySize = FileBrowser.getDirectorySize(this.pathInfo[0]);
        String newPath;
        if ((newPath = FileBrowser.getAbsolutePath(this.pathInfo[0])) != null) {
            this.pathInfo[0] = newPath;
        }
        if (this.pathInfo[0].startsWith("/")) {
            this.pathInfo[0] = "file://" + this.pathInfo[0];
        }
        // Replace the longest known folder prefix with its display label
        int n = 0;
        String string = new String();
        String string2 = new String();
        for (int i = 0; i < this.folderUrls.size(); ++i) {
            int length;
            if (this.pathInfo[0].startsWith((String) this.folderUrls
                    .elementAt(i))
                    && (length = ((String) this.folderUrls.elementAt(i)).length()) > n) {
                n = length;
                string2 = (String) this.folderUrls.elementAt(i);
                string = (String) this.folderLabels.elementAt(i);
            }
        }
        if (n > 0) {
            this.pathInfo[0] = string
                    + this.pathInfo[0].substring(string2.length());
        } else {
            this.pathInfo[0] = FileBrowser.getAbsolutePath(this.pathInfo[0]);
        }
        if (this.pathInfo[0].startsWith("/")) {
            this.pathInfo[0] = this.pathInfo[0].substring(1);
        }
        this.pathInfo[1] = String.valueOf(fileCount);
        // Bytes divided by 1024.0f give KB as a float, for example 2048 bytes gives "2.0".
        this.pathInfo[2] = String.valueOf(directorySize / 1024.0f);
    }

    /**
     * Builds the info screen from pathInfo: path, wrapped file count and, only when present, the
     * formatted size.
     */
    public final void showIfAllowed() {
        final String path = this.pathInfo[0];
        final String count = this.pathInfo[1];
        final String size = this.pathInfo[2];
        final ListScreen listScreen;
        (listScreen = new ListScreen(StringTable.get(122)))
                .setOrigin(69, 180);
        listScreen.addChild(new MarqueeLabel(StringTable.get(61), ""));
        final MarqueeLabel pathLabel;
        (pathLabel = new MarqueeLabel("", "")).setMode((byte) 4);
        pathLabel.setValue(path);
        listScreen.addChild(pathLabel);
        listScreen.addChild(new SpacerItem(10));
        listScreen.addChild(new MarqueeLabel(StringTable.get(24), ""));
        final Vector countLines = MainController.wrapText(count,
                178, Theme.bodyFont, true);
        for (int i = 0; i < countLines.size(); ++i) {
            listScreen.addChild(new MarqueeLabel("",
                    String.valueOf(countLines.elementAt(i))));
        }
        // Size is null for the bundled location, as set in fillPathInfo.
        if (size != null) {
            listScreen.addChild(new SpacerItem(10));
            final String sizeText = StringTable.format(90, new String[] { size });
            listScreen.addChild(new MarqueeLabel(StringTable.get(29), ""));
            final Vector sizeLines = MainController.wrapText(sizeText,
                    178, Theme.bodyFont, true);
            for (int i = 0; i < sizeLines.size(); ++i) {
                listScreen.addChild(new MarqueeLabel("",
                        String.valueOf(sizeLines.elementAt(i))));
            }
        }
        listScreen.setModel(this.listController.footer);
        AppController2.setCanvas(listScreen);
    }

    public final void onPlaybackEnd() {
        this.listController.reshow();
    }

    /**
     * The list is shown again only when the flag is true.
     */
    public final void onStateChanged(final boolean b) {
        if (b) {
            this.listController.reshow();
        }
    }

    public final void showIfAllowed2() {
        if (AppController2.advanceStateIf((short) 102,
                (short) 119)) {
            AppController2.setCanvas(this.listController);
        }
    }

    /**
     * Adding or removing file system roots has no effect on the browser.
     */
    public final void rootChanged(final int n, final String s) {
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
