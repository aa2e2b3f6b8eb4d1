/*
 * Tabular row source giving row, column and line counts and a possibly null row for each index.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface RowModel {
  int getRowCount();

  int getColumnCount();

  int getLineCount();

  @Nullable
  LinkSource getRow(int index);
}
