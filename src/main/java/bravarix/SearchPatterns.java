/*
 * Remembered search patterns with the newest first, plus a regex flag and the last searched text.
 * When storage is set, changes to the flag go to Preferences and changes to the list go through
 * SettingsHelper.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SearchPatterns {
	private List patternList;
	protected Preferences storage;
	private boolean regularExpressions;
	@Nullable
	private String currentText;

	public List getPatterns() {
		// Read-only view, so callers cannot change the list directly.
		return Collections.unmodifiableList(this.patternList);
	}

	public boolean isRegularExpressions() {
		return this.regularExpressions;
	}

	public void setRegularExpressions(boolean value) {
		this.regularExpressions = value;
		if (this.storage != null) {
			this.storage.putBoolean("regularExpressions", value);
		}

	}

	public void setCurrentText(@Nullable String text) {
		this.currentText = text;
	}

	public void addPattern(String pattern) {
		// Removing first moves an existing entry to the front instead of duplicating it: adding
		// "b" to [a, b] gives [b, a].
		this.removePattern(pattern);
		this.patternList.add(0, pattern);
		if (this.storage != null) {
			SettingsHelper.writeCollection("patterns", this.patternList, this.storage);
		}

	}

	public void removePattern(String pattern) {
		// remove drops one occurrence per call, so the loop removes every duplicate.
		while (this.patternList.remove(pattern)) {
		}

		if (this.storage != null) {
			SettingsHelper.writeCollection("patterns", this.patternList, this.storage);
		}

	}
}
