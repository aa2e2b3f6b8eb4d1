/*
 * Holds items in a growable array ordered by the key each item yields, so lookups and inserts can
 * binary-search by key. insert keeps the order itself, while append adds at the end unchecked and
 * needs a later sort before searches are right; isConsistent checks the order and, when duplicates
 * are refused, uniqueness.
 */
package bravarix;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Function;

final class SortedKeyList {
	private final boolean allowDuplicates;
	private final Function keyFunction;
	private final Comparator keyComparator;
	private Object[] items;
	private int size;

	SortedKeyList(int capacity, boolean allowDuplicates, Function keyFunction, Comparator keyComparator) {
		this.allowDuplicates = allowDuplicates;
		this.keyFunction = keyFunction;
		this.keyComparator = keyComparator;
		this.items = new Object[capacity];
	}

	int size() {
		return size;
	}

	Object get(int index) {
		return items[index];
	}

	int indexOfKey(Object key) {
		int index = search(key);
		return index >= 0 ? index : -1;
	}

	boolean insert(Object item) {
		int index = search(keyFunction.apply(item));
		if (index >= 0 && !allowDuplicates)
			return false;
		// A miss comes back as -(insertion point + 1), so -index - 1 recovers the slot; with
		// duplicates allowed, a hit inserts ahead of whichever equal item the search landed on,
		// e.g. keys [1, 3, 3] and a new 3 go to index 1.
		int position = index >= 0 ? index : -index - 1;
		ensureCapacity(size + 1);
		System.arraycopy(items, position, items, position + 1, size - position);
		items[position] = item;
		size++;
		return true;
	}

	void append(Object item) {
		ensureCapacity(size + 1);
		items[size++] = item;
	}

	void sort() {
		Arrays.sort(items, 0, size, (a, b) -> keyComparator.compare(keyFunction.apply(a), keyFunction.apply(b)));
	}

	void ensureCapacity(int capacity) {
		// Growth at least doubles, e.g. length 4 needing 5 becomes 8, so repeated appends copy the
		// array only now and then.
		if (items.length < capacity)
			items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
	}

	boolean isConsistent() {
		for (int i = 1; i < size; i++) {
			int c = keyComparator.compare(keyFunction.apply(items[i - 1]), keyFunction.apply(items[i]));
			if (c > 0 || (c == 0 && !allowDuplicates))
				return false;
		}
		return true;
	}

	Object[] toArray(Class arrayType) {
		return Arrays.copyOf(items, size, arrayType);
	}

	private int search(Object key) {
		int low = 0;
		int high = size - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int c = keyComparator.compare(keyFunction.apply(items[mid]), key);
			if (c < 0)
				low = mid + 1;
			else if (c > 0)
				high = mid - 1;
			else
				return mid;
		}
		// Not found: low is where the key belongs, encoded as a negative number so that 0 stays a
		// valid hit.
		return -(low + 1);
	}
}
