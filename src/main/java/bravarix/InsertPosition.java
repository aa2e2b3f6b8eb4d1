/*
 * Three insert positions, before, at and after, which TableState stores and compares by identity
 * in sameState.
 */
package bravarix;

public enum InsertPosition {
    before,
    at,
    after
}
