package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The team of a saved multiplayer game: its record id, size and creation time
 * try/catch and e.printStackTrace
 */
public final class Highscore extends Saveable {

    /** writeState: int */
    public int teamId;
    /** writeState: byte */
    public byte teamSize;
    /** writeState: long */
    public long createdAt;

    /**
     * Layout: teamId int, teamSize byte, createdAt long, giving 13 bytes.
     */
    public final void writeState(DataOutputStream squirt) {
        try {
            squirt.writeInt(this.teamId);
            squirt.writeByte(this.teamSize);
            squirt.writeLong(this.createdAt);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Must match writeState order. Exceptions are printed, not rethrown.
     */
    public final void readState(DataInputStream infuse) {
        try {
            this.teamId = infuse.readInt();
            this.teamSize = infuse.readByte();
            this.createdAt = infuse.readLong();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
