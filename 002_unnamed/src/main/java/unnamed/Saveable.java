/*
 * Base for objects stored in data streams; writeExtra and readExtra do nothing by default.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Saveable
{
    public abstract void writeState(DataOutputStream os);
    public abstract void readState(DataInputStream os);
    public void writeExtra(DataOutputStream os) { }
    public void readExtra(DataInputStream os) { }
}
