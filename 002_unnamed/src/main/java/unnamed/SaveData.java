/*
 * Holds a game snapshot and writes it in two layouts. writeState and readState carry mode, score,
 * seed, turn, checksum, the tile board, width, lives and level. writeExtra and readExtra lead with
 * turn and a counted entity list, add flagB, timer, flagA, flagC and stage, and leave out seed and
 * level. tiles, flags and extras are parallel byte arrays of tileCount bytes each; tiles are read
 * through readCounted, which grows its buffer as data arrives. Read failures are swallowed,
 * leaving a mix of new and old fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Saved game state.
 * writeState/readState and writeExtra/readExtra use two different field orders.
 */
public final class SaveData extends Saveable {

    public byte mode;
    public int score;
    public int seed;
    public int turn;
    /**
     * Only copied between the stream and this field; nothing here computes it.
     */
    private int checksum;

    /**
     * Writing needs tiles, flags and extras to each hold at least tileCount bytes.
     */
    public byte[] tiles;
    public byte[] flags;
    public int tileCount;
    public byte[] extras;

    /**
     * With entityXs and entityYs, gives each entity an X, a Y and three cell ints, for entityCount
     * entities.
     */
    public int[][] entityCells;

    public int width;
    public int lives;
    public int level;
    public byte entityCount;
    public int[] entityXs;
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public int stage;
    public int timer;
    public int[] entityYs;

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        try {
            squirt.writeByte(this.mode);
            squirt.writeInt(this.score);
            squirt.writeInt(this.seed);
            squirt.writeInt(this.turn);
            // checksum (single int)
            squirt.writeInt(this.checksum);
            // tileCount + tiles + flags
            squirt.writeInt(this.tileCount);
            // Raw bytes with no length prefix of their own; the tileCount written just before them
            // lets the reader size all three arrays.
            squirt.write(this.tiles, 0, this.tileCount);
            squirt.write(this.flags, 0, this.tileCount);
            // width
            squirt.writeInt(this.width);
            // lives
            squirt.writeInt(this.lives);
            // level
            squirt.writeInt(this.level);
            // extras (size = tileCount)
            squirt.write(this.extras, 0, this.tileCount);
            squirt.flush();
        } catch (IOException ioe) {
        }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        try {
            this.mode = infuse.readByte();
            this.score = infuse.readInt();
            this.seed = infuse.readInt();
            this.turn = infuse.readInt();
            // checksum (single int, read before tileCount)
            this.checksum = infuse.readInt();
            // tileCount + tiles + flags
            this.tileCount = infuse.readInt();
            // readCounted throws IOException for a negative tileCount before flags and extras are
            // sized by it, and EOFException when too few tile bytes arrive.
            this.tiles = readCounted(infuse, this.tileCount);
            this.flags = new byte[this.tileCount];
            this.extras = new byte[this.tileCount];
            // readFully throws EOFException when the stream holds fewer than tileCount bytes,
            // which the catch swallows.
            infuse.readFully(this.flags, 0, this.tileCount);
            // width
            this.width = infuse.readInt();
            // lives
            this.lives = infuse.readInt();
            // level
            this.level = infuse.readInt();
            // extras
            infuse.readFully(this.extras, 0, this.tileCount);
        } catch (IOException ioe) {
        }
    }

    /** writeExtra and readExtra field order must match */
    public final void writeExtra(DataOutputStream squirt) {
        try {
            // turn
            squirt.writeInt(this.turn);
            // entityCount
            squirt.writeByte(this.entityCount);
            // entities - each entity writes X, Y, then 3 entityCells
            for (int idx = 0; idx < this.entityCount; idx++) {
                // The entity arrays must hold at least entityCount entries; each entity takes 20
                // bytes.
                squirt.writeInt(this.entityXs[idx]);
                squirt.writeInt(this.entityYs[idx]);
                // Write entityCells (3 ints per entity)
                for (int i = 0; i < 3; i++) {
                    squirt.writeInt(this.entityCells[idx][i]);
                }
            }
            // checksum
            squirt.writeInt(this.checksum);
            // tiles, flags
            squirt.writeInt(this.tileCount);
            squirt.write(this.tiles, 0, this.tileCount);
            squirt.write(this.flags, 0, this.tileCount);
            // width
            squirt.writeInt(this.width);
            // lives
            squirt.writeInt(this.lives);
            // flagB
            squirt.writeByte(this.flagB);
            // extras
            squirt.write(this.extras, 0, this.tileCount);
            // timer, flagA, flagC, stage, score, mode
            squirt.write(this.timer);
            // Like timer just before it, flagA and flagC go out through write(int) as one byte
            // each; timer keeps only its low 8 bits, so 300 is read back as 44.
            squirt.write(this.flagA);
            squirt.write(this.flagC);
            // stage is also cut to one byte and comes back sign-extended: 200 reads as -56.
            squirt.writeByte(this.stage);
            squirt.writeInt(this.score);
            squirt.writeByte(this.mode);
            squirt.flush();
        } catch (IOException ioe) {
        }
    }

    /** readExtra and writeExtra field order must match */
    public final void readExtra(DataInputStream infuse) {
        try {
            // turn
            this.turn = infuse.readInt();
            // entityCount
            this.entityCount = infuse.readByte();
            // A negative count aborts through the catch before any entity array is allocated.
            if (this.entityCount < 0) {
                throw new IOException();
            }
            // entity arrays sized by entityCount
            this.entityXs = new int[this.entityCount];
            this.entityYs = new int[this.entityCount];
            this.entityCells = new int[this.entityCount][3];
            // entities - read X, Y, then 3 entityCells
            for (int idx = 0; idx < this.entityCount; idx++) {
                this.entityXs[idx] = infuse.readInt();
                this.entityYs[idx] = infuse.readInt();
                // Read entityCells (3 ints)
                for (int j = 0; j < 3; j++) {
                    this.entityCells[idx][j] = infuse.readInt();
                }
            }
            // checksum
            this.checksum = infuse.readInt();
            // tiles, flags
            this.tileCount = infuse.readInt();
            this.tiles = readCounted(infuse, this.tileCount);
            this.flags = new byte[this.tileCount];
            this.extras = new byte[this.tileCount];
            infuse.readFully(this.flags, 0, this.tileCount);
            // width
            this.width = infuse.readInt();
            // lives
            this.lives = infuse.readInt();
            // flagB
            this.flagB = infuse.readByte();
            // extras
            infuse.readFully(this.extras, 0, this.tileCount);
            // timer, flagA, flagC, stage, score, mode
            this.timer = infuse.readByte();
            this.flagA = infuse.readByte();
            this.flagC = infuse.readByte();
            this.stage = infuse.readByte();
            this.score = infuse.readInt();
            this.mode = infuse.readByte();
        } catch (IOException ioe) {
        }
    }

    /**
     * Reads exactly count bytes without allocating more than 4096 ahead. With count 10000 the
     * chunk holds 4096, and short reads just loop until remaining reaches 0. A count of 0 returns
     * an empty array, and end of stream before count bytes throws EOFException.
     */
    private static byte[] readCounted(DataInputStream in, int count) throws IOException {
        if (count < 0) {
            throw new IOException();
        }
        int chunkSize = Math.min(count, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = count;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
