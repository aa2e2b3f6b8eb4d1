/*
 * Lets a step report its own progress on its own scale while the parent sees it as a stretch of
 * the parent's overall scale.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the whole progress of a step onto the part [from, to] of the parent's scale 0..total.
 */
final class ProgressRange implements ProgressHandle {
  private final ProgressHandle parent;
  private final long from, to, total;

  private ProgressRange(@NotNull ProgressHandle parent, long from, long to, long total) {
    this.parent = parent;
    this.from = from;
    this.to = to;
    this.total = total;
  }

  @NotNull
  static ProgressHandle sub(@NotNull ProgressHandle parent, long from, long to, long total) {
    return new ProgressRange(parent, from, to, total);
  }

  @NotNull
  static ProgressHandle sub(@NotNull ProgressHandle parent, long from, long to) {
    // The parent's scale defaults to 0..100.
    return sub(parent, from, to, 100);
  }

  @Override
  public void setText(@Nullable String text) {
    parent.setText(text);
  }

  @Override
  public void setProgress(long current, long max) {
    // from 20, to 60, current 5 of max 10 gives 20 + 40*5/10 = 40, reported as 40 of 100; current
    // above max is capped at to, a max of 0 or less gives from, and long division drops the
    // remainder.
    parent.setProgress(from + (max > 0 ? (to - from) * Math.min(current, max) / max : 0), total);
  }
}
