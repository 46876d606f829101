/*
 * Holds one playlist slot: a label plus byte, short and three-cell fields; create is the only way
 * to set the label while constructing.
 */
package unnamed;

/**
 * Playlist slot data.
 */
public final class Slot {

    public String label;
    public byte kind;
    public byte group;
    public short x;
    public short y;
    public short[] cells = new short[3];
    public short flag;

    public Slot() {}

    private Slot(final String label) {
        this.label = label;
    }

    public static Slot create(final String label) {
        return new Slot(label);
    }
}
