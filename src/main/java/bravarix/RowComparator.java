package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Compares rows for sorting.
 */
public interface RowComparator {

  /**
   * Compares two elements and returns an integer value that determines their sort order.
   *
   * @param element1 First object to be compared.
   * @param element2 Second object to be compared.
   * @param reverse Reverse.
   * @return Negative value if the first object should sort before the second one, 0 if the two
   *         elements are equal, and a positive value if the first object should sort after the
   *         second one.
   */
  int compare(@NotNull Object element1, @NotNull Object element2, boolean reverse);

}
