/*
 * Wraps a Path, trimming one trailing separator in the constructor when the result stays absolute,
 * and compares PathProviders by equality of their paths.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilePath implements PathProvider {

	private final Path path;

	/**
	 * Two nulls count as the same path and a single null as different; otherwise the getPath
	 * values are compared with equals, so different PathProvider types with equal paths match.
	 */
	public static boolean samePath(@Nullable PathProvider a, @Nullable PathProvider b) {
		if (a == null && b == null) {
			return true;
		}

		if (a == null || b == null) {
			return false;
		}

		return Objects.equals(a.getPath(), b.getPath());
	}

	// Drops a trailing separator if the remaining path is still absolute.
	private static Path normalize(Path path) {
		String text = path.toString();
		if (text.endsWith("/") || text.endsWith("\\")) {
			Path trimmed = com.miratra.io.PathUtils.parsePath(text.substring(0, text.length() - 1));
			// A relative result keeps the original text, so "dir/" stays "dir/", while absolute
			// text ending in a separator loses that separator.
			if (trimmed.isAbsolute()) {
				return trimmed;
			}
		}

		return path;
	}

	public FilePath(@NotNull Path path) {
		this.path = normalize(path);
	}

	@Override
	@NotNull
	public Path getPath() {
		return this.path;
	}

	@Override
	public String toString() {
		return this.path + DebugFlags.describe(this);
	}
}
