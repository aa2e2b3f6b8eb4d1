/*
 * Wraps a copy of the given set in an unmodifiable view, so later changes to the caller's set
 * don't show here and its iteration order is kept.
 */
package bravarix;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The revisions that the Navigation log is filtered to.
 */
public final class RevisionSet {

  @NotNull
  public static RevisionSet of(@NotNull Set items) {
    return new RevisionSet(items);
  }

  @NotNull
  private final Set items;

  private RevisionSet(@NotNull Set items) {
    this.items = Collections.unmodifiableSet(new LinkedHashSet(items));
  }

  @NotNull
  public Set getItems() {
    return items;
  }
}
