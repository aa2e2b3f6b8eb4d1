/*
 * A ThreadProcessRunner whose constructor always passes true to its superclass constructor.
 */
package bravarix;

public class BackgroundProcessRunner extends ThreadProcessRunner {
	public BackgroundProcessRunner() {
		super(true);
	}
}
