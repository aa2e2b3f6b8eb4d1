/*
 * Maps each left line node to its TextLine counterpart. mapLine casts its argument, so a node that
 * is not a TextLine throws ClassCastException.
 */
package bravarix;

class PlainChangeMenu extends MappedChangeMenu {

  PlainChangeMenu(DiffSide left, DiffSide right, String label) {
    super(left, right, label);

  }

  protected TextLine toLine(TextLine src) {
    return src.getCounterpart();
  }

  @Override
  protected ListNode mapLine(ListNode left) {
    return toLine((TextLine) left);
  }
}
