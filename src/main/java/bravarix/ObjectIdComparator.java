/*
 * Orders commit ids by their natural compareTo; readNodes uses it to check that stored ids
 * strictly ascend.
 */
package bravarix;

import java.util.Comparator;

final class ObjectIdComparator implements Comparator {
	public int compareIds(CommitRef2 first, CommitRef2 second) {
		return first.compareTo(second);
	}

	@Override
	public int compare(Object var1, Object var2) {
		CommitRef2 first = (CommitRef2)var1;
		CommitRef2 second = (CommitRef2)var2;
		return this.compareIds(first, second);
	}
}
