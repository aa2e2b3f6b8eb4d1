/*
 * Keeps items ordered by an int key that the caller's function derives, ascending or descending,
 * by passing every operation on to a SortedKeyList.
 */
package bravarix;

import java.util.Comparator;
import java.util.function.ToIntFunction;

final class SortedIntKeyList {
	private final SortedKeyList list;

	SortedIntKeyList(int capacity, boolean ascending, boolean allowDuplicates, ToIntFunction keyFunction) {
		Comparator<Integer> order = ascending ? Comparator.naturalOrder() : Comparator.reverseOrder();
		// The int key is boxed to Integer here, so the autoboxed argument of indexOfKey compares
		// against keys of the same type; a descending list only reverses the natural order.
		this.list = new SortedKeyList(capacity, allowDuplicates, item -> keyFunction.applyAsInt(item), order);
	}

	int size() {
		return list.size();
	}

	Object get(int index) {
		return list.get(index);
	}

	int indexOfKey(int key) {
		return list.indexOfKey(key);
	}

	boolean insert(Object item) {
		return list.insert(item);
	}

	void append(Object item) {
		list.append(item);
	}

	void sort() {
		list.sort();
	}

	void ensureCapacity(int capacity) {
		list.ensureCapacity(capacity);
	}

	boolean isConsistent() {
		return list.isConsistent();
	}
}
