/*
 * Keeps, for each key, an insertion-ordered set of values, so an equal value added twice is kept
 * once, and keys stay in first-added order. Lookups hand back read-only views, and sortedList
 * copies the contents into key-sorted pairs.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to the ordered set of values added for it; keys keep the order they were first added in.
 */
public final class ReachabilityIndex<K>
{
	private final Map<K, Set<Object>> valuesByKey = new LinkedHashMap<>();

	public static <K> ReachabilityIndex<K> create()
	{
		return new ReachabilityIndex<>();
	}

	public void add(K key, Object value)
	{
		valuesByKey.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
	}

	public void addEdge(K from, Object to)
	{
		add(from, to);
	}

	public boolean contains(K key)
	{
		return valuesByKey.containsKey(key);
	}

	public boolean isEmpty()
	{
		return valuesByKey.isEmpty();
	}

	public Set<K> getLabels()
	{
		return Collections.unmodifiableSet(valuesByKey.keySet());
	}

	public Set<Object> getRefs(K key)
	{
		Set<Object> values = valuesByKey.get(key);
		// An unknown key yields an empty set rather than null, and a known key's view reflects
		// later adds.
		return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
	}

	public Set<Object> neighbors(K key)
	{
		return getRefs(key);
	}

	public static <K> List<IndexPair<K, List<Object>>> sortedList(ReachabilityIndex<K> index, Comparator<? super K> comparator, ListFactory<IndexPair<K, List<Object>>> factory)
	{
		// Sorting a copy of the keys leaves the map's first-added order untouched, and each pair
		// gets its own list copy of the values.
		List<K> keys = new ArrayList<>(index.valuesByKey.keySet());
		keys.sort(comparator);
		List<IndexPair<K, List<Object>>> result = factory.create();
		for (K key : keys)
		{
			result.add(new IndexPair<>(key, new ArrayList<>(index.valuesByKey.get(key))));
		}
		return result;
	}
}
