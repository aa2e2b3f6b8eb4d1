package bravarix;

class NameDescriber extends SortKeyComparator {
  @Override
  protected String describe(Object o) {
    return describe((NamedItem) o);
  }

  protected String describe(NamedItem item) {
    return item.getItem().getName();
  }
}
