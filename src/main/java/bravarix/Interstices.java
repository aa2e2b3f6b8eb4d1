package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where one object of the synchronized panels lies: its pixel range in each panel and on the
 * common scroll axis.
 */
public final class Interstices {
  private final Object object;
  private final IntRange globalRange;
  private final List<IntRange> ranges;

  public Interstices(@NotNull Object object, @NotNull IntRange globalRange, @NotNull List<IntRange> ranges) {
    this.object = object;
    this.globalRange = globalRange;
    this.ranges = ranges;
  }

  @NotNull
  public Object getObject() {
    return object;
  }

  @NotNull
  public IntRange getGlobalRange() {
    return globalRange;
  }

  @NotNull
  public IntRange getRange(int panel) {
    return ranges.get(panel);
  }
}
