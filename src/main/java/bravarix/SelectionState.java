/*
 * Two states of an item, unselected then selected, in ordinal order.
 */
package bravarix;

public enum SelectionState {
	unselected,
	selected;
}
