/*
 * Caches blame results keyed by mapper plus the four comparison options, in insertion order, with
 * every access synchronized on the cache. getBlame scans this order to find the newest result for
 * a path.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame results computed for a window, one per blamed file and option set.
 */
public final class BlameCache implements LinkActionFactory {

  /**
   * Insertion order matters: getBlame returns the last matching entry, and putBlameResult moves a
   * replaced key to the end.
   */
  private final Map<List<Object>, BlameResult> results = new LinkedHashMap<>();

  /**
   * Compares by identity, so two equal but separately computed results count as different.
   */
  public static boolean isSameResult(@Nullable BlameResult a, @Nullable BlameResult b) {
    return a == b;
  }

  @Nullable
  public synchronized BlameResult getBlameResult(@NotNull BlameMapper mapper, boolean ignoreWhitespace, boolean ignoreEol, @NotNull Charset charset, @NotNull WhitespaceMode whitespaceMode) {
    return results.get(key(mapper, ignoreWhitespace, ignoreEol, charset, whitespaceMode));
  }

  public synchronized void putBlameResult(@NotNull BlameMapper mapper, boolean ignoreWhitespace, boolean ignoreEol, @NotNull Charset charset, @NotNull WhitespaceMode whitespaceMode, @NotNull BlameResult result) {
    final List<Object> key = key(mapper, ignoreWhitespace, ignoreEol, charset, whitespaceMode);
    // Removing first moves an existing key to the end of the iteration order; a plain put would
    // keep the key's old position.
    results.remove(key);
    results.put(key, result);
  }

  public synchronized void invalidate() {
    results.clear();
  }

  /**
   * @return the latest result for the repository at path (first) with its mapper (second), or null
   */
  @Nullable
  public synchronized IndexPair getBlame(@NotNull FilePath path) {
    // Each match overwrites found, so the most recently put result for the path wins; null if no
    // entry matches.
    IndexPair found = null;
    for (BlameResult result : results.values()) {
      if (FilePath.samePath(result.getMapper().getFilePath(), path)) {
        found = new IndexPair(result, result.getMapper());
      }
    }
    return found;
  }

  private static List<Object> key(BlameMapper mapper, boolean ignoreWhitespace, boolean ignoreEol, Charset charset, WhitespaceMode whitespaceMode) {
    // Arrays.asList supplies element-wise equals and hashCode, so a key matches only when all five
    // parts are equal.
    return Arrays.asList(mapper, ignoreWhitespace, ignoreEol, charset, whitespaceMode);
  }

  @Override
  @NotNull
  public LinkAction createAction(@Nullable FilePath entryPath) {
    return LinkAction.DEFAULT;
  }
}
