package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Which difficulties have a saved "Previous tracks" list, and the team size of the saved team list; exceptions print their stack trace. */
public final class Options extends Saveable {

    public boolean easyListSaved;
    public boolean normalListSaved;
    public boolean hardListSaved;
    public byte teamListSize;

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        // Layout: three booleans then the team size byte, giving 4 bytes.
        try {
            squirt.writeBoolean(this.easyListSaved);
            squirt.writeBoolean(this.normalListSaved);
            squirt.writeBoolean(this.hardListSaved);
            squirt.writeByte(this.teamListSize);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        // Exceptions are printed, leaving unread fields unchanged.
        try {
            this.easyListSaved = infuse.readBoolean();
            this.normalListSaved = infuse.readBoolean();
            this.hardListSaved = infuse.readBoolean();
            this.teamListSize = infuse.readByte();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
