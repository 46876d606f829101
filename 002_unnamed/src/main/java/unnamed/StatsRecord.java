/*
 * Holds stats in two layouts. writeState and readState write total, kind, power, rank, xp, bonus
 * and five values as 36 bytes. writeExtra and readExtra put a counted item list first, reorder the
 * same fields and add tier and slot. Every exception, checked or not, is caught and printed, so a
 * failed read leaves the fields read so far changed and the rest as they were.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stats record.
 * All read/write methods print the stack trace of any exception.
 */
public final class StatsRecord extends Saveable {

    /** writeState: int */
    public int total;
    /** writeState: byte */
    public byte kind;
    /** writeState: short */
    public short power;
    /** writeState: byte */
    public byte rank;
    /** writeState: int */
    public int xp;
    /** writeState: int */
    public int bonus;
    /** Value list (5 entries): writeState ints */
    public int[] values = new int[5];

    // Fields used only by writeExtra/readExtra
    /** Item IDs: per-item short */
    public short[] itemIds;
    /** Item counts: per-item byte */
    public byte[] itemCounts;
    /** Item count */
    public byte itemTotal;
    /**
     * tier and slot belong only to the extra layout.
     */
    public byte tier;
    public byte slot;

    /**
     * Each value starts at 99 until a read replaces it.
     */
    public StatsRecord() {
        for (int idx = 0; idx < this.values.length; idx++) {
            this.values[idx] = 99;
        }
    }

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        try {
            squirt.writeInt(this.total);
            squirt.writeByte(this.kind);
            squirt.writeShort(this.power);
            squirt.writeByte(this.rank);
            squirt.writeInt(this.xp);
            squirt.writeInt(this.bonus);
            // Exactly five values are written, so values must keep at least five entries.
            for (int idx = 0; idx < 5; idx++) {
                squirt.writeInt(this.values[idx]);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        try {
            this.total = infuse.readInt();
            this.kind = infuse.readByte();
            this.power = infuse.readShort();
            this.rank = infuse.readByte();
            this.xp = infuse.readInt();
            this.bonus = infuse.readInt();
            for (int idx = 0; idx < 5; idx++) {
                this.values[idx] = infuse.readInt();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** writeExtra and readExtra field order must match */
    public final void writeExtra(DataOutputStream squirt) {
        try {
            squirt.writeByte(this.itemTotal);
            // Each item is a short id then a byte count, 3 bytes, so the extra layout takes 39 + 3
            // × itemTotal bytes, and two items give 45. itemIds and itemCounts must hold itemTotal
            // entries.
            for (int idx = 0; idx < this.itemTotal; idx++) {
                squirt.writeShort(this.itemIds[idx]);
                squirt.writeByte(this.itemCounts[idx]);
            }
            squirt.writeInt(this.total);
            squirt.writeByte(this.kind);
            squirt.writeInt(this.xp);
            squirt.writeInt(this.bonus);
            for (int idx = 0; idx < 5; idx++) {
                squirt.writeInt(this.values[idx]);
            }
            squirt.writeShort(this.power);
            squirt.writeByte(this.rank);
            squirt.writeByte(this.tier);
            squirt.writeByte(this.slot);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final void readExtra(DataInputStream infuse) {
        try {
            // itemTotal is a signed byte; a negative one makes the array allocation throw, the
            // catch prints it, and the item arrays stay as before.
            this.itemTotal = infuse.readByte();
            this.itemIds = new short[this.itemTotal];
            this.itemCounts = new byte[this.itemTotal];
            for (int idx = 0; idx < this.itemTotal; idx++) {
                this.itemIds[idx] = infuse.readShort();
                this.itemCounts[idx] = infuse.readByte();
            }
            this.total = infuse.readInt();
            this.kind = infuse.readByte();
            this.xp = infuse.readInt();
            this.bonus = infuse.readInt();
            for (int idx = 0; idx < 5; idx++) {
                this.values[idx] = infuse.readInt();
            }
            this.power = infuse.readShort();
            this.rank = infuse.readByte();
            this.tier = infuse.readByte();
            this.slot = infuse.readByte();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
