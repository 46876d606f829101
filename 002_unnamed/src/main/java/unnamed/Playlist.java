package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Playlist object.
 * Write: version, name, createdAt, size, slot labels
 * Read: version (version 2 stops here), name, createdAt, size, slot labels
 */
public final class Playlist extends Saveable {

    /** writeState: UTF (name) */
    public String name;
    /** writeState: long (createdAt) */
    public long createdAt;
    /** writeState: byte */
    public byte size = 0;
    public int reserved;

    private byte version;
    public Slot[] slots;

    /**
     * A named playlist starts at version 1 with four empty slots.
     */
    public Playlist(String name) {
        this.name = name;
        this.size = 0;
        this.version = 1;
        this.slots = new Slot[4];
        for (int idx = 0; idx < 4; idx++) {
            this.slots[idx] = new Slot();
        }
    }

    /**
     * Leaves version 0 and name null; writeUTF on a null name throws NullPointerException.
     */
    public Playlist() {
        this.slots = new Slot[4];
        for (int idx = 0; idx < 4; idx++) {
            this.slots[idx] = new Slot();
        }
    }

    /**
     * Labels beyond four are silently ignored.
     */
    public final void addSlot(final String label) {
        if (this.size < 4) {
            this.slots[this.size].label = label;
            this.size++;
        }
    }

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        try {
            // header: version, name, createdAt, size
            squirt.writeByte(this.version);
            squirt.writeUTF(this.name);
            squirt.writeLong(this.createdAt);
            squirt.writeByte(this.size);
            // body: slot labels
            for (int idx = 0; idx < this.size; idx++) {
                squirt.writeUTF(this.slots[idx].label);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * readState and writeState field order must match.
     * Version 2 data is skipped.
     */
    public final void readState(DataInputStream infuse) {
        try {
            // For version 2 only the version byte is consumed, and the rest of its data is left in
            // the stream.
            this.version = infuse.readByte();
            // version 2: skip reading
            if (this.version == 2) {
                this.size = 0;
                return;
            }
            // otherwise: name, createdAt, size
            this.name = infuse.readUTF();
            this.createdAt = infuse.readLong();
            this.size = infuse.readByte();
            // A size above 4 overruns slots. The exception is swallowed, leaving size at the read
            // value.
            for (int idx = 0; idx < this.size; idx++) {
                if (this.slots[idx] != null) {
                    this.slots[idx].label = infuse.readUTF();
                }
            }
        } catch (Exception e) {
        }
    }
}
