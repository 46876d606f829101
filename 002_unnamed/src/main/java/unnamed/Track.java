package unnamed;

/**
 * Track entry of MusicLibrary.
 * Stored in order: path, modified, title, duration
 */
final class Track {

    public String path;
    public long modified;
    public String title;
    public long duration;

    public Track() {}

    /**
     * Parameter order (path, title, modified, duration) differs from the stored order (path,
     * modified, title, duration).
     */
    public Track(final String path, final String title, final long modified,
            final long duration) {
        this.path = path;
        this.title = title;
        this.modified = modified;
        this.duration = duration;
    }
}
