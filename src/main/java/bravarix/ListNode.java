/*
 * A node that registers itself with its owning NodeList when constructed and then asks that list
 * for its neighbours. Sibling order is therefore the order in which nodes were created for that
 * list. Once the list detaches it, the parent link is null and both sibling lookups return null.
 * The wrapped item supplies the node's string form.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListNode {
  /**
   * Null once detached, for example after the owning list is cleared.
   */
  @Nullable
  private NodeList parent;
  private final NodeItem item;

  /**
   * Null checks throw IllegalArgumentException naming argument 0 for parent or 1 for item, before
   * anything is stored or registered.
   */
  protected ListNode(@NotNull NodeList parent, @NotNull NodeItem item) {
    if (parent == null) {
      $$$reportNull$$$0(0);
    }

    if (item == null) {
      $$$reportNull$$$0(1);
    }

    this.parent = parent;
    this.item = item;
    parent.addNode(this);
  }

  @NotNull
  public final String toString() {
    String text = this.item.toString();
    if (text == null) {
      $$$reportNull$$$0(2);
    }

    return text;
  }

  @Nullable
  public final NodeList getParent() {
    return this.parent;
  }

  /**
   * Clears only this node's back-reference; removing it from the list's own collections is up to
   * the list, as its clear method does.
   */
  public final void detach() {
    this.parent = null;
  }

  @NotNull
  public final NodeItem getItem() {
    NodeItem result = this.item;
    if (result == null) {
      $$$reportNull$$$0(3);
    }

    return result;
  }

  @Nullable
  public final ListNode getPreviousSibling() {
    // Delegates to the parent's position lookup, which asserts that this node is one of its
    // members.
    return this.parent == null ? null : this.parent.getPreviousNode(this);
  }

  @Nullable
  public final ListNode getNextSibling() {
    return this.parent == null ? null : this.parent.getNextNode(this);
  }

  /**
   * Indexes 2 and 3 mean a getter returned null and throw IllegalStateException with no argument;
   * 0 and 1 mean a null constructor argument and throw IllegalArgumentException naming that index.
   */
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      case 2:
      case 3:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (index) {
      case 2:
      case 3:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
    }

    switch (index) {
      case 1:
        args[0] = "1";
        break;
      case 2:
      case 3:
        break;
      default:
        args[0] = "0";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (index) {
      case 2:
      case 3:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
