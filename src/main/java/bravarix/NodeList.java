/*
 * An ordered collection of ListNode objects that answers neighbour queries through a hash lookup
 * of each node's position. Nodes join only through addNode, which ListNode's constructor calls,
 * and leave only all together through clear, which also detaches each one. The position map is
 * discarded on every change and rebuilt on the next lookup. A run of additions therefore costs no
 * index work until a sibling is asked for.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeList implements Iterable {
  /**
   * Insertion order here defines sibling order.
   */
  private final List nodes = new ArrayList();
  /**
   * Membership set, read only by the duplicate-add assertion and cleared with the list.
   */
  private final Set nodeSet = new HashSet();
  /**
   * Node-to-position cache; null means stale, and indexOf must rebuild it before reading.
   */
  private Map indexMap;

  protected NodeList() {
  }

  @Nullable
  public final ListNode getPreviousNode(@NotNull ListNode node) {
    if (node == null) {
      $$$reportNull$$$0(0);
    }

    int index = this.indexOf(node);
    Assertions.assertTrue(index >= 0);
    // The first node has no predecessor, so index 0 yields null; otherwise, for example, index 3
    // returns the node at 2.
    return index == 0 ? null : (ListNode)this.nodes.get(index - 1);
  }

  @Nullable
  public final ListNode getNextNode(@NotNull ListNode node) {
    if (node == null) {
      $$$reportNull$$$0(1);
    }

    int index = this.indexOf(node);
    Assertions.assertTrue(index >= 0);
    // The last node has no successor; with three nodes, index 2 yields null and index 1 returns
    // the node at 2.
    return index == this.nodes.size() - 1 ? null : (ListNode)this.nodes.get(index + 1);
  }

  public final void clear() {
    // Detaching first makes dropped nodes return null from their sibling methods instead of asking
    // a list that no longer holds them.
    Iterator iterator = this.nodes.iterator();

    while(iterator.hasNext()) {
      ListNode node = (ListNode)iterator.next();
      node.detach();
    }

    this.nodes.clear();
    this.nodeSet.clear();
    this.indexMap = null;
  }

  @NotNull
  public final Iterator iterator() {
    // A read-only view, so callers cannot remove nodes and leave nodeSet and indexMap out of step
    // with the list.
    Iterator result = Collections.unmodifiableList(this.nodes).iterator();
    if (result == null) {
      $$$reportNull$$$0(2);
    }

    return result;
  }

  @NotNull
  public final Iterator reverseIterator() {
    // Starts past the last element so the first previous() yields the final node.
    ListIterator listIterator = this.nodes.listIterator(this.nodes.size());
    return new ReverseNodeIterator(this, listIterator);
  }

  final void addNode(ListNode node) {
    Assertions.assertTrue(!this.nodeSet.contains(node));
    // Invalidated before appending, because a kept map would lack the new node and indexOf's
    // assertion would fail for it.
    this.indexMap = null;
    this.nodes.add(node);
    this.nodeSet.add(node);
  }

  private int indexOf(@NotNull ListNode node) {
    if (node == null) {
      $$$reportNull$$$0(3);
    }

    // Example: after three additions the map is null, so the first lookup builds n0→0, n1→1, n2→2,
    // and later lookups reuse it until the next add or clear.
    if (this.indexMap == null) {
      this.rebuildIndex();
    }

    Integer position = (Integer)this.indexMap.get(node);
    Assertions.assertNotNull(position);
    return position;
  }

  private void rebuildIndex() {
    this.indexMap = new HashMap(this.nodes.size());

    for(int i = 0; i < this.nodes.size(); ++i) {
      this.indexMap.put((ListNode)this.nodes.get(i), i);
    }

  }

  /**
   * Index 2 means the iterator getter returned null and throws IllegalStateException; other
   * indexes report a null argument with IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      case 2:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (index) {
      case 2:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
    }

    switch (index) {
      case 2:
        break;
      default:
        args[0] = "0";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (index) {
      case 2:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
