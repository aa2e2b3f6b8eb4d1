/*
 * Orders NamedItem2 objects by the natural String order of their names and puts null items first;
 * compare casts its raw arguments, so other types throw ClassCastException.
 */
package bravarix;

import java.util.Comparator;

public final class NamedItemComparator implements Comparator {
	public int compareNames(NamedItem2 n1, NamedItem2 n2) {
		if (n1 == null && n2 == null) {
			return 0;
		}

		if (n1 == null) {
			return -1;
		}

		if (n2 == null) {
			return 1;
		}

		String name1 = n1.getName();
		String name2 = n2.getName();
		return name1.compareTo(name2);
	}

	@Override
	public int compare(Object arg1, Object arg2) {
		return compareNames((NamedItem2) arg1, (NamedItem2) arg2);
	}
}
