package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the blame table: the line index and the blame shown for it.
 */
public final class BlameLine {

  private final int index;
  @Nullable
  private BlameInfo info;

  public BlameLine(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  @Nullable
  public BlameInfo getInfo() {
    return info;
  }

  public void setInfo(@Nullable BlameInfo info) {
    this.info = info;
  }
}
