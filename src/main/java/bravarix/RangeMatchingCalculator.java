package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Calculates origin candidates by matching line ranges with a {@link RangeMatcher}.
 */
public interface RangeMatchingCalculator extends ExtraChangesCalculator {

  @NotNull
  RangeMatcher getRangeMatcher();
}
