package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a search field's text or remembered patterns change.
 */
interface PatternsChangeListener {
	void notifyChanged(@NotNull SearchPatterns patterns);
}
