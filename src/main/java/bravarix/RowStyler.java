package bravarix;

/**
 * Styles the rows of a FilteredTree.
 */
public interface RowStyler {
}
