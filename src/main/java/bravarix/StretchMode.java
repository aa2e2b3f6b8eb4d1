package bravarix;

/**
 * How a row or column of a TableGridLayout takes extra space: not at all, as a growing entry, or
 * only when no entry grows.
 */
enum StretchMode {
	FIXED, GROW, FILL
}
