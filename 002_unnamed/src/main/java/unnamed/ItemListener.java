/*
 * ItemList calls this with the selected index after each key-driven step.
 */
package unnamed;

public interface ItemListener
{
    void onIndexChanged(final int index);
}
