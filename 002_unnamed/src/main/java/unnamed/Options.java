package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Options saver — exceptions print their stack trace */
public final class Options extends Saveable {

    public boolean soundOn;
    public boolean musicOn;
    public boolean vibrateOn;
    public byte volume;

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        // Layout: three booleans then a volume byte, giving 4 bytes.
        try {
            squirt.writeBoolean(this.soundOn);
            squirt.writeBoolean(this.musicOn);
            squirt.writeBoolean(this.vibrateOn);
            squirt.writeByte(this.volume);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        // Exceptions are printed, leaving unread fields unchanged.
        try {
            this.soundOn = infuse.readBoolean();
            this.musicOn = infuse.readBoolean();
            this.vibrateOn = infuse.readBoolean();
            this.volume = infuse.readByte();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
