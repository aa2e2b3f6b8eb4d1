/*
 * Sorts NamedItem objects by name. Any other object fails the cast.
 */
package bravarix;

class NameDescriber extends SortKeyComparator {
  @Override
  protected String getSortKey(Object o) {
    return describe((NamedItem) o);
  }

  protected String describe(NamedItem item) {
    return item.getName();
  }
}
