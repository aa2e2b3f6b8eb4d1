/*
 * Callback that adds caller-specific entries to a search field's context menu, ahead of the
 * pattern entries.
 */
package bravarix;

public interface TableOptions {
	void populate(MenuBuilder menu);
}
