package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * soloSaveStatus and teamSaveStatus are not saved, so they return to 1 after each load.
 */
public final class ByteSettings extends Saveable
{
    public byte stage, soloSaveStatus, teamSaveStatus, teamDifficulty;
    public byte difficulty, teamStage;

    public ByteSettings()
    {
        teamSaveStatus = 1;
        soloSaveStatus = 1;
    }

    /**
     * Bytes are written in the order stage, difficulty, teamStage, teamDifficulty, and readState must keep
     * that same order.
     */
    public final void writeState(final DataOutputStream dos)
    {
        try {
            dos.writeByte(stage);
            dos.writeByte(difficulty);
            dos.writeByte(teamStage);
            dos.writeByte(teamDifficulty);
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

    public final void readState(final DataInputStream dis)
    {
        try {
            stage = dis.readByte();
            difficulty = dis.readByte();
            teamStage = dis.readByte();
            teamDifficulty = dis.readByte();
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

}
