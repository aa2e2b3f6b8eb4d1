/*
 * Holds one sortable column: its row comparator and a direction flag that the sorter flips in
 * place.
 */
package bravarix;

import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

final class SortedColumn {
   final RowComparator comparator;
   final TableColumn column;
   boolean descending;

   SortedColumn(@NotNull RowComparator comparator, @NotNull TableColumn column) {
      this.comparator = comparator;
      this.column = column;
   }

   protected int getSortDirection() {
      // Converts the flag to the direction value handed to Table.setSortDirection.
      return this.descending ? 1024 : 128;
   }

   @Override
   public String toString() {
      return this.column.getText() + " " + (this.descending ? 'v' : '^');
   }
}
