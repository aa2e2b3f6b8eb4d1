/*
 * Line change states; BlameTableModel maps each one to its own highlight kind.
 */
package bravarix;

public enum ChangeStatus {
    modified,
    added,
    removed
}
