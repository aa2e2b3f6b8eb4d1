/*
 * A predicate that accepts every name, as the default filter.
 */
package bravarix;

import java.util.function.Predicate;

public final class FilePredicates {
	public static final Predicate DEFAULT = name -> true;

	private FilePredicates() {
	}
}
