package bravarix;

/**
 * A range of characters within a line: from start (inclusive) to end (exclusive).
 */
public final class TextRange {

  private final int start;
  private final int end;

  public TextRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
