package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * How two lines are compared when the origin of selected lines is searched.
 */
public enum LineComparison {
  EXACT(new Equator(false, false, false, true)),
  IGNORE_WHITESPACE(new Equator(true, false, false, true));

  @NotNull
  private final Equator equator;

  LineComparison(@NotNull Equator equator) {
    this.equator = equator;
  }

  @NotNull
  public RangeMatcher getMatcher() {
    return new SingleLineMatcher(equator);
  }
}
