package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings/preferences object
 * Read: enabledA, enabledB, difficulty, language, vibration, unlocked[4]
 * Write: enabledA, enabledB, difficulty, language, vibration, unlocked[4]
 */
public final class Preferences extends Saveable {

    /** writeState: boolean (enabledA) */
    public boolean enabledA;
    /** writeState: boolean (enabledB) */
    public boolean enabledB;
    /** writeState: byte (difficulty) */
    public byte difficulty;
    /** writeState: byte (language) */
    public byte language;
    /** writeState: boolean (vibration) */
    public boolean vibration;
    /** per-index writeBoolean */
    public boolean[] unlocked;

    /**
     * Defaults: both enables on, difficulty 1, language 0, vibration on, all four unlocked.
     */
    public Preferences() {
        this.enabledA = true;
        this.enabledB = true;
        this.difficulty = 1;
        this.language = 0;
        this.vibration = true;
        this.unlocked = new boolean[4];
        this.unlocked[0] = true;
        this.unlocked[1] = true;
        this.unlocked[2] = true;
        this.unlocked[3] = true;
    }

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        // Layout: 2 booleans, 2 bytes, 1 boolean, 4 booleans, giving 9 bytes. An IOException is
        // swallowed.
        try {
            squirt.writeBoolean(this.enabledA);
            squirt.writeBoolean(this.enabledB);
            squirt.writeByte(this.difficulty);
            squirt.writeByte(this.language);
            squirt.writeBoolean(this.vibration);
            for (int idx = 0; idx < 4; idx++) {
                squirt.writeBoolean(this.unlocked[idx]);
            }
        } catch (IOException ioe) {
        }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        try {
            this.enabledA = infuse.readBoolean();
            this.enabledB = infuse.readBoolean();
            this.difficulty = infuse.readByte();
            this.language = infuse.readByte();
            this.vibration = infuse.readBoolean();
            // unlocked must keep length 4; exactly four are read.
            for (int idx = 0; idx < 4; idx++) {
                this.unlocked[idx] = infuse.readBoolean();
            }
        } catch (IOException ioe) {
        }
    }
}
