package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Highscore entry data
 * try/catch and e.printStackTrace
 */
public final class Highscore extends Saveable {

    /** writeState: int */
    public int points;
    /** writeState: byte */
    public byte place;
    /** writeState: long */
    public long timestamp;

    /**
     * Layout: points int, place byte, timestamp long, giving 13 bytes.
     */
    public final void writeState(DataOutputStream squirt) {
        try {
            squirt.writeInt(this.points);
            squirt.writeByte(this.place);
            squirt.writeLong(this.timestamp);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Must match writeState order. Exceptions are printed, not rethrown.
     */
    public final void readState(DataInputStream infuse) {
        try {
            this.points = infuse.readInt();
            this.place = infuse.readByte();
            this.timestamp = infuse.readLong();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
