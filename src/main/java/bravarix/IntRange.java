package bravarix;

/**
 * A range of pixels from start to end.
 */
public final class IntRange {
  public final int start;
  public final int end;

  public IntRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public boolean contains(int value) {
    return start <= value && value < end;
  }
}
