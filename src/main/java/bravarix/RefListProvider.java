package bravarix;

import java.util.List;

/**
 * Supplies a row's painted ref cells; paintRows asks with true for a list to fill, and with false
 * for one to read or clear, which may be null.
 */
public interface RefListProvider {
	List getRefs(boolean providedRefs);
}
