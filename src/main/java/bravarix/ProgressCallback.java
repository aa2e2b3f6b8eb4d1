/*
 * Single-method callback that the calculator calls to advance the population's progress.
 */
package bravarix;

public interface ProgressCallback {
	void increaseProgress();
}
