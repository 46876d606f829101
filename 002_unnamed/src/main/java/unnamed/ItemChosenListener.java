/*
 * Receives the item chosen in an ItemGroup together with that group.
 */
package unnamed;

public interface ItemChosenListener {
	
	public void onCommand(OptionItem chosenItem, ItemGroup chosenItemGroup);
}
