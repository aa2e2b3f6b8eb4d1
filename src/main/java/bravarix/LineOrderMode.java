/*
 * Chooses which entry wins when commit entries share a line in CommitRangeList.
 */
package bravarix;

public enum LineOrderMode {
	olderEqual,
	younger,
	all;
}
