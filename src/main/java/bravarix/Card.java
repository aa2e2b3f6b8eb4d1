/*
 * Holds a page control, its untranslated label and its tree item together; toString returns the
 * label.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public final class Card {
  final Control control;
  /**
   * Untranslated key: CardTreePage translates it for display and stores it to reselect the page
   * later.
   */
  private final String label;
  final TreeItem item;

  Card(final Control control, final String label, final TreeItem item) {
    this.control = control;
    this.label = label;
    this.item = item;
  }

  protected String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label;
  }
}
