/*
 * Integer-keyed store that holds at most capacity entries and evicts the least recently used one.
 */
package bravarix;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class LruCache {
	private final LinkedHashMap<Integer, Object> entries;

	LruCache(int capacity) {
		// Access order means get moves an entry to the end, so the eldest entry is the least
		// recently used and is removed once the size exceeds capacity.
		this.entries = new LinkedHashMap<Integer, Object>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	boolean contains(int start, int end) {
		// A long counter keeps the loop from overflowing when end is Integer.MAX_VALUE; when start
		// is greater than end the result is true.
		for (long i = start; i <= end; i++) {
			if (!entries.containsKey((int) i))
				return false;
		}
		return true;
	}

	@Nullable
	Object get(int index) {
		return entries.get(index);
	}

	@Nullable
	Object put(int index, @Nullable Object value) {
		// Putting null removes the entry; the previous value is returned either way.
		return value != null ? entries.put(index, value) : entries.remove(index);
	}
}
