/*
 * Holds five score slots, each made of a name, a short score and an int time, plus the current
 * player name. writeState saves the five name/score/time triples and then the name, and readState
 * reads them back in the same order. I/O errors are dropped without notice, which leaves whatever
 * was read before the failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreTable extends Saveable
{
    private static final int LIMIT = 5;
    public String[] names = new String[LIMIT];
    public short[] scores = new short[LIMIT];
    public int[] times = new int[LIMIT];
    public int count;
    
    public short lastScore;
    public String name, label;
    
    public ScoreTable()
    {
        int i = 0;
        while (i < LIMIT) {
	    names[i] = new String("---");
	    i++;
	}
        name = StringTable.getString(59);
    }
   
    public final void writeState(final DataOutputStream dos)
    {
        try {
            for (int i = 0; i < LIMIT; i++) {
                dos.writeUTF(names[i]);
                dos.writeShort(scores[i]);
                dos.writeInt(times[i]);
            }
            dos.writeUTF(name);
        } catch (IOException e) { 
            
        }
    }
    
    public final void readState(final DataInputStream dis)
    {
        try {
            for (int i = 0; i < LIMIT; i++) {
                names[i] = dis.readUTF();
                scores[i] = dis.readShort();
                times[i] = dis.readInt();
            }
            name = dis.readUTF();
        } catch (IOException e) { 
            
        }
    }
    
    /**
     * writeExtra is not overridden, so this class reads the label and the last score but does not
     * write them.
     */
    public final void readExtra(final DataInputStream dis)
    {
        try {
            label = dis.readUTF();
            lastScore = dis.readShort();
        } catch (IOException e) { 
            
        }
    }
    
    /**
     * Clears only names and scores; times and count keep their values.
     */
    public final void reset()
    {
        for (int i = 0; i < LIMIT; i++) {
            names[i] = new String("---");
            scores[i] = 0;
        }
    }
}
