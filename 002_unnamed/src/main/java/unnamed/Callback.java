/*
 * Declares one no-argument action that implementers run through execute.
 */
package unnamed;

public interface Callback {
	public abstract void execute();
}
