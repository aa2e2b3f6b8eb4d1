package bravarix;

import java.util.Comparator;

/**
 * Orders objects by a numeric key.
 */
public abstract class ComparatorBase<T> implements Comparator<T> {
	protected abstract long sortKey(T obj);

	@Override
	public final int compare(T o1, T o2) {
		return Long.compare(sortKey(o1), sortKey(o2));
	}
}
