/*
 * Items exposing a name, with a shared comparator that orders them by it.
 */
package bravarix;

public interface NamedItem2 {
	public static final NamedItemComparator COMPARATOR = new NamedItemComparator();

	String getName();
}
