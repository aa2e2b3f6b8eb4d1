/*
 * Holds an immutable pair of ints, start and end, set once.
 */
package bravarix;

public final class CacheStatus {
	private final int start;
	private final int end;

	public CacheStatus(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
