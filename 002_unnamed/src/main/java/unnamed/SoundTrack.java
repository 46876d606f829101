/*
 * Describes one entry in a sound browser: a root, a folder or an audio file. The constructor sorts
 * the path into a kind by comparing it with known roots and then testing its upper-cased
 * extension. It also derives a display name from the given name, from a system property for file
 * URLs, or from the path itself. The remaining members only read the fields, except the looping
 * flag, which can also be set.
 */
package unnamed;

public final class SoundTrack {
    public static final String DEFAULT_ROOT = StringTable.get(137);

    public static final byte KIND_BUILTIN_ROOT = 0;
    public static final byte KIND_STORAGE_ROOT = 1;
    public static final byte KIND_FOLDER = 2;
    public static final byte KIND_MP3 = 3;
    public static final byte KIND_MIDI = 4;
    public static final byte KIND_AAC = 5;
    public static final byte KIND_EAC = 6;
    public static final byte KIND_WMA = 7;

    private String name;
    private String path;
    private byte kind;
    private boolean looping;

    static {
        // Fetches string 82 and discards the result.
        StringTable.get(82);
    }

    public SoundTrack(String path, String displayName) {
        this.path = path;
        if (this.path.equals(path)) {
            if (path.equals("/sounds/")) {
                this.kind = KIND_BUILTIN_ROOT;
            } else if (path.equals("file:///" + FileBrowser.rootPath)) {
                this.kind = KIND_STORAGE_ROOT;
            } else if (path.endsWith(FileBrowser.separator)) {
                this.kind = KIND_FOLDER;
            } else if (path.toUpperCase().endsWith(".MP3")) {
                this.kind = KIND_MP3;
            } else if (path.toUpperCase().endsWith(".EAC")) {
                this.kind = KIND_EAC;
            } else if (path.toUpperCase().endsWith(".MID")) {
                this.kind = KIND_MIDI;
            } else if (path.toUpperCase().endsWith(".AAC")) {
                this.kind = KIND_AAC;
            } else if (path.toUpperCase().endsWith(".WMA")) {
                this.kind = KIND_WMA;
            } else {
                // An unknown extension is given the same kind as .WMA.
                this.kind = KIND_WMA;
            }
        }

        if (this.path.equals(path)) {
            if (displayName == null) {
                // Only a file URL has a folder name property; "/sounds/" is named below.
                if (path.startsWith("file:///")) {
                    String prop = "com.nokia.dir.name:"
                            + path.substring("file:///".length(), path.length() - 1);
                    this.name = System.getProperty(prop);
                }
                // When that property is unset, System.getProperty returns null and the raw path
                // becomes the name.
                if (this.name == null) {
                    this.name = path;
                }
            } else {
                this.name = displayName;
            }
            // This test looks at the name, not the path, so a given display name of "/sounds/" is
            // also replaced.
            if (this.name.equals("/sounds/")) {
                this.name = DEFAULT_ROOT;
            } else if (path.equals(AppController2.ALERT_TONES_DIR)) {
                this.name = AppController2.ALERT_TONES_LABEL;
            } else if (path.equals(AppController2.RINGTONES_DIR)) {
                this.name = AppController2.RINGTONES_LABEL;
            } else {
                if (this.name.endsWith(FileBrowser.separator)) {
                    this.name = this.name.substring(0, this.name.length() - 1);
                }
                if (this.name.lastIndexOf(FileBrowser.separator.charAt(0)) >= 0) {
                    this.name = this.name.substring(
                            this.name.lastIndexOf(FileBrowser.separator.charAt(0)) + 1);
                }
            }
        }
    }

    public final boolean getLooping() {
        return this.looping;
    }

    public final void setLooping(boolean value) {
        this.looping = value;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getName() {
        return this.name;
    }
}
