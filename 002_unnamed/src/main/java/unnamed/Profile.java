/*
 * Holds profile values in two byte layouts. writeState and readState carry level, baseValue,
 * nickname, experience and extraValue. writeExtra and readExtra carry title, bonusA, baseValue,
 * extraValue and a counted list of entries kept in parallel arrays. readState derives bonusA from
 * the two shorts, and readExtra derives level and weight by adding up entry values as they are
 * read. A failed read leaves the fields read so far changed and the rest as they were.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Profile data with a list of entries.
 * writeState/readState and writeExtra/readExtra use two different field orders.
 */
public final class Profile extends Saveable {

    // Fields written by writeState
    /** writeState: byte (level) */
    public byte level;
    /** writeState: short (baseValue) */
    public short baseValue;
    /** writeState: UTF (nickname) */
    public String nickname = new String();
    /** writeState: int (experience) */
    public int experience;
    /** writeState: short */
    public short extraValue;

    // Fields written/read by writeExtra/readExtra
    public byte rating;
    /**
     * Never written; readExtra only sums it up from the entry stats.
     */
    public byte weight;
    public String title;
    /** writeExtra: short */
    public short bonusA;
    /**
     * Tells how many entries the parallel arrays hold; writing needs each array at least this long
     * and each entryStats row at least 3 long.
     */
    public byte entryCount;
    public String[] entryNames;
    public short[] entryScores;
    public byte[] entryLevels;
    public byte[] entryRanks;
    public short[] entryBonuses;
    public short[][] entryStats;

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        try {
            // Layout is 1 + 2 + UTF + 4 + 2 bytes, where writeUTF puts a 2-byte length before the
            // encoded nickname.
            squirt.writeByte(this.level);
            squirt.writeShort(this.baseValue);
            squirt.writeUTF(this.nickname);
            squirt.writeInt(this.experience);
            squirt.writeShort(this.extraValue);
        } catch (IOException ioe) {
        }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        // An IOException leaves the remaining fields unchanged, yet bonusA is still recomputed
        // after the try and wraps as a short: 30000 + 10000 = 40000 becomes -25536.
        try {
            this.level = infuse.readByte();
            this.baseValue = infuse.readShort();
            this.nickname = infuse.readUTF();
            this.experience = infuse.readInt();
            this.extraValue = infuse.readShort();
        } catch (IOException ioe) {
        }
        // bonusA = baseValue + extraValue
        this.bonusA = (short) (this.baseValue + this.extraValue);
    }

    /** writeExtra and readExtra field order must match */
    public final void writeExtra(DataOutputStream squirt) {
        try {
            squirt.writeUTF(this.title);
            squirt.writeShort(this.bonusA);
            squirt.writeShort(this.baseValue);
            squirt.writeShort(this.extraValue);
            squirt.writeByte(this.entryCount);
            for (int idx = 0; idx < this.entryCount; idx++) {
                squirt.writeUTF(this.entryNames[idx]);
                squirt.writeShort(this.entryScores[idx]);
                squirt.writeByte(this.entryLevels[idx]);
                squirt.writeByte(this.entryRanks[idx]);
                squirt.writeShort(this.entryBonuses[idx]);
                for (int i = 0; i < 3; i++) {
                    // Each stat is a short but is stored as one byte, so only -128 to 127 survive
                    // the round trip; 200 comes back as -56.
                    squirt.writeByte(this.entryStats[idx][i]);
                }
            }
        } catch (IOException ioe) {
        }
    }

    /** readExtra and writeExtra field order must match */
    public final void readExtra(DataInputStream infuse) {
        try {
            this.title = infuse.readUTF();
            this.bonusA = infuse.readShort();
            this.baseValue = infuse.readShort();
            this.extraValue = infuse.readShort();
            this.entryCount = infuse.readByte();
            // A negative count ends the read through the catch before any array is sized by it, so
            // the old arrays stay.
            if (this.entryCount < 0) {
                throw new IOException();
            }
            this.entryNames = new String[this.entryCount];
            this.entryScores = new short[this.entryCount];
            this.entryLevels = new byte[this.entryCount];
            this.entryRanks = new byte[this.entryCount];
            this.entryBonuses = new short[this.entryCount];
            this.entryStats = new short[this.entryCount][3];
            for (int idx = 0; idx < this.entryCount; idx++) {
                this.entryNames[idx] = infuse.readUTF();
                this.entryScores[idx] = infuse.readShort();
                this.entryLevels[idx] = infuse.readByte();
                this.entryRanks[idx] = infuse.readByte();
                this.entryBonuses[idx] = infuse.readShort();
                // level is added to, not reset, so it builds on whatever it held before and wraps
                // as a byte.
                this.level += this.entryLevels[idx];
                for (int i = 0; i < 3; i++) {
                    this.entryStats[idx][i] = infuse.readByte();
                    // weight sums every stat the same way: three stats of 50 give 150, which wraps
                    // to -106.
                    this.weight += this.entryStats[idx][i];
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
