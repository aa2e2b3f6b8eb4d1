/*
 * Applies a group pattern's matcher to a ref's name and reports the result of its matches call.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class PatternMatcher {
	private PatternMatcher() {
	}

	public static boolean matches(@NotNull CommitRef ref, @NotNull GroupPattern pattern) {
		return pattern.matcher(ref.getRefName()).matches();
	}
}
