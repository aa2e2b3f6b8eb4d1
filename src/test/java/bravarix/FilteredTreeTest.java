/*
 * Builds a FilteredTree with a single string column in an open shell. It checks that rows keep the
 * order in which they were given until the column header is clicked. Clicks then toggle between
 * ascending and descending order. The current sort and selection must survive a later setItems
 * call.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

class FilteredTreeTest {

  /**
   * Renders the row's string. compare uses String's natural order, negated when descending.
   */
  private static final class NameColumn extends SortableColumn {
    NameColumn() {
      super("Name");
    }

    @Override
    protected void renderCell(Object value, CellRenderer2 renderer) {
      renderer.append((String) value);
    }

    @Override
    public int compare(Object left, Object right, boolean descending) {
      int result = ((String) left).compareTo((String) right);
      return descending ? -result : result;
    }
  }

  @Test
  void showsRowsAndSortsByClickedColumn() {
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try {
      shell.setLayout(new FillLayout());
      FilteredTree tree = new FilteredTree(true, shell);
      tree.addColumn(new NameColumn());
      tree.create();
      shell.setSize(400, 300);
      shell.open();

      // No sort is applied yet, so rows keep the given order.
      tree.setItems(List.of("cherry", "apple", "banana"));
      flush(display);
      assertEquals(List.of("cherry", "apple", "banana"), tree.getRows());
      assertEquals("apple", tree.getTable().getItem(1).getText(0));

      TableColumn column = tree.getTable().getColumn(0);
      // The first header click sorts ascending and marks SWT.UP; the second click sorts
      // descending.
      column.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertEquals(List.of("apple", "banana", "cherry"), tree.getRows());
      assertEquals(SWT.UP, tree.getTable().getSortDirection());
      column.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertEquals(List.of("cherry", "banana", "apple"), tree.getRows());

      tree.select("banana");
      // banana is still present, so it stays selected. The new item date takes its place in the
      // descending order that is still active.
      tree.setItems(List.of("cherry", "apple", "banana", "date"));
      assertEquals(List.of("date", "cherry", "banana", "apple"), tree.getRows());
      assertEquals("banana", tree.getSelection());

      tree.select("cherry");
      // cherry is removed, and the selection does not move to the row that now sits in its place.
      tree.setItems(List.of("apple", "blueberry", "date"));
      assertEquals(List.of("date", "blueberry", "apple"), tree.getRows());
      assertNotEquals("blueberry", tree.getSelection());
    } finally {
      shell.dispose();
    }
  }

  /**
   * Dispatches until no event is pending.
   */
  private static void flush(Display display) {
    while (display.readAndDispatch()) {
    }
  }
}
