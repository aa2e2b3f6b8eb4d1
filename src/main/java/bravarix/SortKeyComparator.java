/*
 * Orders objects by the string key a subclass gives each, compared case-sensitively with
 * String.compareTo.
 */
package bravarix;

import java.util.Comparator;

public abstract class SortKeyComparator implements Comparator<Object> {
	protected abstract String getSortKey(Object value);

	@Override
	public int compare(Object o1, Object o2) {
		return getSortKey(o1).compareTo(getSortKey(o2));
	}
}
