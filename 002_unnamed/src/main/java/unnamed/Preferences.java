package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings/preferences object
 * Read: musicOn, vibrate, volume, difficulty, searchSubfolders, fileTypes[4]
 * Write: musicOn, vibrate, volume, difficulty, searchSubfolders, fileTypes[4]
 */
public final class Preferences extends Saveable {

    /** writeState: boolean (musicOn) */
    public boolean musicOn;
    /** writeState: boolean (vibrate) */
    public boolean vibrate;
    /** writeState: byte (volume) */
    public byte volume;
    /** writeState: byte (difficulty) */
    public byte difficulty;
    /** writeState: boolean (searchSubfolders) */
    public boolean searchSubfolders;
    /** per-index writeBoolean */
    public boolean[] fileTypes;

    /**
     * Defaults: music and vibration on, volume 1, difficulty 0, subfolders searched, all four file types on.
     */
    public Preferences() {
        this.musicOn = true;
        this.vibrate = true;
        this.volume = 1;
        this.difficulty = 0;
        this.searchSubfolders = true;
        this.fileTypes = new boolean[4];
        this.fileTypes[0] = true;
        this.fileTypes[1] = true;
        this.fileTypes[2] = true;
        this.fileTypes[3] = true;
    }

    /** writeState and readState field order must match */
    public final void writeState(DataOutputStream squirt) {
        // Layout: 2 booleans, 2 bytes, 1 boolean, 4 booleans, giving 9 bytes. An IOException is
        // swallowed.
        try {
            squirt.writeBoolean(this.musicOn);
            squirt.writeBoolean(this.vibrate);
            squirt.writeByte(this.volume);
            squirt.writeByte(this.difficulty);
            squirt.writeBoolean(this.searchSubfolders);
            for (int idx = 0; idx < 4; idx++) {
                squirt.writeBoolean(this.fileTypes[idx]);
            }
        } catch (IOException ioe) {
        }
    }

    /** readState and writeState field order must match */
    public final void readState(DataInputStream infuse) {
        try {
            this.musicOn = infuse.readBoolean();
            this.vibrate = infuse.readBoolean();
            this.volume = infuse.readByte();
            this.difficulty = infuse.readByte();
            this.searchSubfolders = infuse.readBoolean();
            // fileTypes must keep length 4; exactly four are read.
            for (int idx = 0; idx < 4; idx++) {
                this.fileTypes[idx] = infuse.readBoolean();
            }
        } catch (IOException ioe) {
        }
    }
}
