/*
 * A widget that cannot take focus and whose layout always sets its height to the value given at
 * construction.
 */
package unnamed;

public final class SpacerItem extends Widget
{
    private int fixedHeight;
    
    public SpacerItem(final int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }
    
    @Override
	public final void onLayout() {
        this.height = this.fixedHeight;
    }
    
    @Override
	protected final boolean isFocusable() {
        return false;
    }
}
