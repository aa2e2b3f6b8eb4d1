/*
 * Walks a NodeList's nodes from last to first by mapping hasNext and next onto the list iterator's
 * hasPrevious and previous. Removal is refused, so iteration cannot change the list.
 */
package bravarix;

import java.util.Iterator;
import java.util.ListIterator;

class ReverseNodeIterator implements Iterator {

  final ListIterator listIterator;
  final NodeList owner;


  ReverseNodeIterator(NodeList owner, ListIterator listIterator) {
    this.owner = owner;
    this.listIterator = listIterator;
  }

  public boolean hasNext() {
    return this.listIterator.hasPrevious();
  }

  public ListNode previousNode() {
    return (ListNode) this.listIterator.previous();
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public Object next() {
    return this.previousNode();
  }
}
