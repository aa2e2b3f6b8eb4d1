package bravarix;

/**
 * A counter, also used to track the largest width recorded.
 */
public final class OffsetCounter {
	private int value;

	public OffsetCounter() {
		this(0);
	}

	public OffsetCounter(int value) {
		this.value = value;
	}

	public void increment() {
		value++;
	}

	public int get() {
		return value;
	}

	public int getValue() {
		return value;
	}

	public void reset(int value) {
		this.value = value;
	}

	public void record(int size) {
		value = Math.max(value, size);
	}

	public int getOffset() {
		return value;
	}
}
