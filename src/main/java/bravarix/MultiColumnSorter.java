/*
 * Keeps a table's sort order as a priority list of registered columns and compares rows by it.
 * addColumn registers a column with its row comparator and a click listener; a header click moves
 * that column to the front or flips its direction, then updates the table's indicator. compare
 * builds a comparator over the list on first use and caches it until the list changes.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

final class MultiColumnSorter {
   private static final Logger log = LoggerFactory.getLogger("q.table.sorting");

   private static final BooleanProperty sortByMultipleColumnsOption = new SortMultipleColumnsOption();

//
// Fields
//

   private final Map columnEntries;
   /**
    * Sort priority with the first element highest; each element is taken from columnEntries.
    */
   private final List sortedEntries;
   private final Table table;
   private final ResortRefresher refresher;

   /**
    * Set to null whenever the list's members or order change, so the next compare rebuilds it.
    */
   private Comparator comparator;
   private Runnable sortChangedListener;

//
// Constructor
//

   public MultiColumnSorter(@NotNull Table table, ResortRefresher refresher) {
      this.columnEntries = new HashMap();
      this.sortedEntries = new LinkedList();
      this.refresher = refresher;
      this.table = table;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();

      Iterator iterator = this.sortedEntries.iterator();

      while(iterator.hasNext()) {
         SortedColumn entry = (SortedColumn)iterator.next();
         if (builder.length() > 0) {
            builder.append(", ");
         }

         builder.append(entry.toString());
      }

      // The parentheses are added last, so two entries print as (Name ^, Size v) and an empty list
      // prints as ().
      builder.insert(0, '(');
      builder.append(')');
      return builder.toString();
   }

//
// Public
//

   public int compare(Object first, Object second) {
      // The multi-column option is read only when the comparator is built, so a changed setting
      // applies after the next reset.
      if (this.comparator == null) {
         boolean sortByMultiple = sortByMultipleColumnsOption.getValue();
         // The lambda reads each entry's descending flag on every call, so flipping a direction
         // needs no rebuild; an empty list makes all rows equal.
         this.comparator = (left, right) -> {
            Iterator iterator = this.sortedEntries.iterator();

            while(iterator.hasNext()) {
               SortedColumn entry = (SortedColumn)iterator.next();
               int result = entry.comparator.compare(left, right, entry.descending);
               // equal rows fall through to the next sort column only in multi-column mode
               if (result != 0 || !sortByMultiple) {
                  return result;
               }
            }

            return 0;
         };
      }

      return this.comparator.compare(first, second);
   }

   public void addColumn(@NotNull TableColumn column, @NotNull RowComparator rowComparator) {
      // Only columns registered here can be sorted; sortBy, isDescending and clicks look them up
      // in columnEntries.
      column.addSelectionListener(new ColumnClickListener(this, column));
      this.columnEntries.put(column, new SortedColumn(rowComparator, column));
   }

   public List getSortColumns() {
      ArrayList columns = new ArrayList(this.sortedEntries.size());
      Iterator iterator = this.sortedEntries.iterator();

      while(iterator.hasNext()) {
         SortedColumn entry = (SortedColumn)iterator.next();
         columns.add(entry.column);
      }

      return columns;
   }

   public boolean isDescending(TableColumn column) {
      SortedColumn entry = (SortedColumn)this.columnEntries.get(column);
      if (entry == null) {
         throw new ActionException("column " + column.getText() + " has not been registered for sorting");
      } else {
         return entry.descending;
      }
   }

   public void clear() {
      // Registrations are kept; with an empty list the rebuilt comparator treats all rows as
      // equal.
      this.sortedEntries.clear();
      this.comparator = null;
   }

   public void sortBy(@NotNull TableColumn column, boolean descending) {
      SortedColumn entry = (SortedColumn)this.columnEntries.get(column);
      if (entry == null) {
         throw new ActionException("column " + column.getText() + " has not been registered for sorting");
      } else {
         entry.descending = descending;
         // Appends at the end, so calling this for A and then B sorts by A first and uses B for
         // ties.
         this.sortedEntries.add(entry);
         this.comparator = null;
      }
   }

   public void applySortIndicator() {
      // Only the first column gets the indicator; when none is sorted the indicator is cleared and
      // no refresh runs.
      if (this.sortedEntries.isEmpty()) {
         this.table.setSortColumn((TableColumn)null);
         this.table.setSortDirection(0);
      } else {
         SortedColumn entry = (SortedColumn)this.sortedEntries.get(0);
         this.table.setSortColumn(entry.column);
         this.table.setSortDirection(entry.getSortDirection());
         this.refresher.refreshAfterResorting();
      }
   }

   public void removeColumns(@NotNull List columns) {
      boolean changed = false;

      for(Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
         TableColumn column = (TableColumn)iterator.next();
         // Removal also unregisters the column, so later sortBy or isDescending calls on it throw.
         SortedColumn entry = (SortedColumn)this.columnEntries.remove(column);
         if (entry != null && this.sortedEntries.remove(entry)) {
            changed = true;
         }
      }

      // The comparator is reset only if a column actually left the priority list.
      if (changed) {
         this.comparator = null;
      }

   }

   final void onColumnClicked(@NotNull TableColumn column) {
      SortedColumn entry = (SortedColumn)Assertions.notNull((SortedColumn)this.columnEntries.get(column));
      log.debug("Clicked table column " + entry.toString() + " for table " + DebugFlags.describe(this.table));
      // With [A ^, B ^], clicking B gives [B ^, A ^]; clicking B again gives [B v, A ^].
      if (CollectionUtil.first(this.sortedEntries) == entry) {
         entry.descending = !entry.descending;
      } else {
         // Removing before inserting keeps the entry in the list once, even if it was already a
         // lower-priority column.
         this.sortedEntries.remove(entry);
         entry.descending = false;
         this.sortedEntries.add(0, entry);
         this.comparator = null;
      }

      log.debug("Sort order now: " + this.toString() + " for table " + DebugFlags.describe(this.table));
      this.applySortIndicator();
      if (this.sortChangedListener != null) {
         this.sortChangedListener.run();
      }

   }
}
