package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * soundLevel and musicLevel are not saved, so they return to 1 after each load.
 */
public final class ByteSettings extends Saveable
{
    public byte direction, soundLevel, musicLevel, lives;
    public byte difficulty, speed;

    public ByteSettings()
    {
        musicLevel = 1;
        soundLevel = 1;
    }

    /**
     * Bytes are written in the order direction, difficulty, speed, lives, and readState must keep
     * that same order.
     */
    public final void writeState(final DataOutputStream dos)
    {
        try {
            dos.writeByte(direction);
            dos.writeByte(difficulty);
            dos.writeByte(speed);
            dos.writeByte(lives);
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

    public final void readState(final DataInputStream dis)
    {
        try {
            direction = dis.readByte();
            difficulty = dis.readByte();
            speed = dis.readByte();
            lives = dis.readByte();
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

}
