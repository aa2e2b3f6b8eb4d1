/*
 * Holds a root count and a processed count; only the processed count has a getter.
 */
package bravarix;

public class RootCounts {
	private final int rootCount;
	private final int processedCount;

	public RootCounts(int rootCount, int processedCount) {
		this.processedCount = processedCount;
		this.rootCount = rootCount;
	}

	public int getProcessedCount() {
		return this.processedCount;
	}
}
