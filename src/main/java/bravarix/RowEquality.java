package bravarix;

import java.util.Objects;

/**
 * Decides whether two rows of a FilteredTree stand for the same thing.
 */
public interface RowEquality {
    RowEquality DEFAULT = Objects::equals;

    boolean areEqual(Object row1, Object row2);
}
