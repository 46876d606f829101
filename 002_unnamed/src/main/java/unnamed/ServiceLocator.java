/*
 * getInstance creates one AlertView when first asked and reuses it; shared is a public static
 * holder.
 */
package unnamed;

public final class ServiceLocator
{
    private static AlertView instance;
    public static ScrollableText shared;
    
    public static AlertView getInstance()
    {
        if (instance == null) {
            instance = new AlertView();
        }
        return instance;
    }
}
