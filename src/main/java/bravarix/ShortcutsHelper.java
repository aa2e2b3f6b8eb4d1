/*
 * Keeps a process-wide set of suppressed ids. setup replaces the set's contents in the given
 * order, and run only calls setup.
 */
package bravarix;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ShortcutsHelper {
  /**
   * LinkedHashSet keeps insertion order and drops duplicate ids; the synchronized wrapper guards
   * each single call.
   */
  private static final Set<String> suppressedIds = Collections.synchronizedSet(new LinkedHashSet<>());

  private ShortcutsHelper() {
  }

  public static void setup(@NotNull String[] suppressed) {
    suppressedIds.clear();
    suppressedIds.addAll(Arrays.asList(suppressed));
  }

  public static void run(@NotNull String[] suppressed) {
    setup(suppressed);
  }
}
