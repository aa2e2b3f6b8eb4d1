/*
 * Callback for a PatternList whose contents were replaced. The event argument is that list.
 */
package bravarix;

/**
 * A listener for pattern list changes.
 */
public interface PatternListListener {
	void onPatternListChanged(PatternListEvent event);
}
