/*
 * Range of lines from start to end that belongs to a LineRangeOwner, with a wrapped flag and a
 * count. Unlike the bounds, the count can be changed within the package.
 */
package bravarix;

public final class LineRange {
  private final int start;
  private final int end;
  private final LineRangeOwner owner;
  private final boolean wrapped;
  private int count;

  public LineRange(LineRangeOwner owner, int start, int end, int count, boolean wrapped) {
    super();
    // Rejects a start that lies after end; equal bounds are allowed.
    Assertions.assertTrue(start <= end);
    this.start = start;
    this.end = end;
    this.count = count;
    this.owner = owner;
    this.wrapped = wrapped;
  }

  public LineRange(int start, int end) {
    this(null, start, end, end - start + 1, false);
  }

  public boolean contains(int line) {
    return this.start <= line && line <= this.end;
  }

  @Override
  public String toString() {
    // Prints as, for example, (3-7,2).
    return "(" + this.start + "-" + this.end + "," + this.count + ")";
  }

  public LineRangeOwner getOwner() {
    return this.owner;
  }

  public int getStart() {
    return this.start;
  }

  public int getEnd() {
    return this.end;
  }

  public int getCount() {
    return this.count;
  }

  public boolean isWrapped() {
    return this.wrapped;
  }

  void setCount(int element) {
    this.count = element;
  }

}
