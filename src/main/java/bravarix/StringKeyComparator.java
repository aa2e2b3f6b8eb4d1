/*
 * Orders GitOids by their labels through CompareUtil.compare; the raw compare casts both
 * arguments, so values that are not GitOids throw ClassCastException.
 */
package bravarix;

import java.util.Comparator;

public final class StringKeyComparator implements Comparator {
	public static final Comparator INSTANCE = new StringKeyComparator();

	private StringKeyComparator() {
	}

	public int compareValues(GitOid a, GitOid b) {
		return CompareUtil.compare((Comparable) a.getLabel(), (Comparable) b.getLabel());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareValues((GitOid) o1, (GitOid) o2);
	}
}
