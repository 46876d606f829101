/*
 * A plain holder for the display text of one choice, read by ItemGroup.
 */
package unnamed;

public final class OptionItem {
	
	String text;

	public OptionItem(String text) {
		
		this.text = text;
	}
}
