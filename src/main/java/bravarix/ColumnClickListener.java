/*
 * Forwards each click on a registered column header to its sorter, which reorders the sort columns
 * and updates the table's sort indicator.
 */
package bravarix;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnClickListener extends SelectionAdapter {
   final TableColumn column;
   final MultiColumnSorter sorter;

   ColumnClickListener(MultiColumnSorter sorter, TableColumn column) {
      this.sorter = sorter;
      this.column = column;
   }

   public void widgetSelected(SelectionEvent event) {
      this.sorter.onColumnClicked(this.column);
   }
}
