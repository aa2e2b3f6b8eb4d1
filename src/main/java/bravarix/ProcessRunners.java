/*
 * Holds the shared default runner, one BackgroundProcessRunner created when the class loads.
 */
package bravarix;

public final class ProcessRunners {
	public static final ProcessRunner DEFAULT = new BackgroundProcessRunner();

	private ProcessRunners() {
	}
}
