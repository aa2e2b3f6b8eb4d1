package bravarix;

/**
 * How a line of a diff differs: not at all, on the left side, on the right side, or in what the
 * comparison ignores.
 */
public enum DiffChange {
  UNCHANGED, LEFT, RIGHT, IGNORED;

  public boolean isUnchanged() {
    return this == UNCHANGED;
  }

  public boolean isIgnored() {
    return this == IGNORED;
  }

  public boolean isLeftChange() {
    return this == LEFT;
  }

  public boolean isRightChange() {
    return this == RIGHT;
  }
}
