/*
 * Two constants, add and remove, telling which of the two operations applies.
 */
package bravarix;

public enum ElementMode {
	add, remove
}
