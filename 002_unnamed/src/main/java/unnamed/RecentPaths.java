/*
 * Keeps up to 25 distinct paths in the order they were added, compared without regard to case, and
 * saves them through the Saveable stream methods as an int count followed by one UTF string per
 * path. pruneMissing probes file URLs and drops those that no longer resolve, going through remove
 * so that the array stays packed from slot 0. toArray returns a new array that holds exactly count
 * entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class RecentPaths extends Saveable
{
    /**
     * Slots 0 to count-1 hold the live paths; slots past count may still hold stale references
     * after a remove.
     */
    private String[] paths;

    private static final int MAX = 25;
    public int count;

    public RecentPaths()
    {
        paths = new String[MAX];
        count = 0;
    }

    /**
     * Returns false and leaves the list as it is when all 25 slots are in use or when a path equal
     * to this one, ignoring case, is already stored.
     */
    public final boolean add(String path)
    {
        if (count == MAX) {
            return false;
        }
        if (contains(path)) {
            return false;
        }
        paths[count] = path;
        count++;
        return true;
    }

    /**
     * Shifts each later entry one slot to the left over the match and then lowers count; for
     * example [a, b, c] with "B" removed becomes [a, c]. Only the first match is removed, and a
     * path that is absent changes nothing.
     */
    public final void remove(String path)
    {
        for (int i = 0; i < count; i++) {
            if (paths[i].equalsIgnoreCase(path)) {
                final int end = count - i - 1;
                int j = 0;
                while (j < end) {
                    paths[i] = paths[i + 1];
                    j++;
                    i++;
                }
                count--;
                return;
            }
        }
    }

    public final boolean contains(String path)
    {
        boolean found = false;
        for (int i = 0; i < count; i++) {
            if (paths[i].equalsIgnoreCase(path)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final void pruneMissing()
    {
        FileConnection fc = null;
        for (int i = 0; i < count; i++) {
            final String path = paths[i];
            if (path.startsWith("file:///")) {
                try { 
                    fc = (FileConnection)Connector.open(path, Connector.READ);
                    if (!fc.exists()) {
                        remove(path);
                        i--;
                    }
                } catch (Exception e) {
                    remove(path);
                    i--;
                } finally { 
                    try {
                        if (fc != null) {
                            fc.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final String[] toArray()
    {
        final String[] listOfPaths = new String[count];
        System.arraycopy(paths, 0, listOfPaths, 0, count);
        return listOfPaths;
    }

    public final void writeState(final DataOutputStream dos)
    {
        try {
            dos.writeInt(count);
            for (int j = 0; j < count; j++) {
                dos.writeUTF(paths[j]);
            }
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

    /**
     * count grows with each path read, so a stream that ends early leaves the paths read so far.
     * A stored count above 25 overruns the array.
     */
    public final void readState(final DataInputStream dis)
    {
        int i;
        try {
            i = dis.readInt();
            for (count = 0; count < i; count++) {
                 paths[count] = dis.readUTF();
            }
        } catch (IOException e) { 
            e.printStackTrace();
        }
    }

}
