/*
 * Indexed item source: GroupedItem uses getItemCount as the item count and itemAt to fetch an item,
 * which may be null.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface ItemModel {

  int getItemCount();

  @Nullable
  Object itemAt(int timeout);

}
