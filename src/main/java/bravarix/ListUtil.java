package bravarix;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListUtil {

  private ListUtil() {
  }

  /**
   * Inserts item into the list sorted by comparator; an equal element is kept once unless duplicates are allowed.
   */
  public static void insertSorted(List list, Object item, Comparator comparator, boolean allowDuplicates) {
    final int index = Collections.binarySearch(list, item, comparator);
    if (index < 0) {
      list.add(-index - 1, item);
    } else if (allowDuplicates) {
      list.add(index, item);
    }
  }
}
