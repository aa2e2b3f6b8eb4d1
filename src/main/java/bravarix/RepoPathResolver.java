/*
 * Turns a path under a root into a RepoPath joined with '/' whatever the platform separator, so /r
 * and /r/a/b give "a/b"; paths outside the root give null.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoPathResolver {
	private RepoPathResolver() {
	}

	@Nullable
	public static RepoPath relativize(@NotNull Path root, @NotNull Path path) {
		if (!path.startsWith(root))
			return null;

		StringBuilder relative = new StringBuilder();
		for (Path name : root.relativize(path)) {
			if (relative.length() > 0)
				relative.append('/');
			relative.append(name);
		}
		return RepoPath.of(relative.toString());
	}
}
