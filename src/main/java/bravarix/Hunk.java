package bravarix;

import org.eclipse.jgit.diff.Edit;

/**
 * A change from old lines [beginA, endA) to new lines [beginB, endB).
 */
public class Hunk extends Edit {

  public Hunk(int beginA, int endA, int beginB, int endB) {
    super(beginA, endA, beginB, endB);
  }

  /**
   * @return the first removed or changed old line; for an addition the old line the lines follow
   */
  public int getOldStart() {
    return getLengthA() == 0 ? getBeginA() - 1 : getBeginA();
  }

  /**
   * @return the last removed or changed old line, inclusive
   */
  public int getOldEnd() {
    return getEndA() - 1;
  }

  public int getOldLength() {
    return getLengthA();
  }

  public int getNewLength() {
    return getLengthB();
  }

  /**
   * @return the first old line, as {@link #getEnd()} the last one, inclusive
   */
  public int getStart() {
    return getBeginA();
  }

  public int getEnd() {
    return getEndA() - 1;
  }

  public int getOtherStart() {
    return getBeginB();
  }

  public int getOtherEnd() {
    return getEndB() - 1;
  }
}
