/*
 * Checks that a lazy tree view shows a hidden root's children as top-level items, expands a node
 * to show its child, picks up a child added after the node is shown, and selects a node by object.
 * The test builds a small TreeNode hierarchy and hands it to the view once the shell exists. It
 * then pumps the SWT event queue so the widget is filled, and reads items back, mapping them to
 * nodes through getNode.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class LazyTreeViewTest {
  /**
   * Minimal node whose text is its name; the parent and child links come from TreeNode.addChild.
   */
  static final class Node extends TreeNode {
    final String name;

    Node(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Model that loads nothing on demand, so every child the view shows comes from the nodes built
   * in the test; a tooltip is just the node's text.
   */
  static final class Model implements LazyTreeModel {
    @Override
    public SelectableItem getSelectedObject() {
      return null;
    }

    @Override
    public void loadChildren(@NotNull TreeNode node, @NotNull SubnodeAdder adder, @NotNull CellRenderer2 renderer) {
    }

    @Override
    public void fillTooltip(@NotNull TreeNode node, @NotNull RichTextBuilder builder) {
      builder.append(node.toString());
    }
  }

  @Test
  void expandsNodesAndShowsChildrenAddedLater() {
    Display display = UiThread.getInstance().getDisplay();
    Shell shell = new Shell(display);
    try {
      shell.setLayout(new FillLayout());
      LazyTreeView view = LazyTreeView.create(shell, true, new Point(200, 100), new Model());
      Node root = new Node("root");
      Node a = new Node("a");
      Node b = new Node("b");
      Node a1 = new Node("a1");
      root.addChild(a);
      root.addChild(b);
      a.addChild(a1);
      // With the root hidden, its children a and b become the tree's top-level items, which is why
      // two items are expected below.
      view.setRootVisible(false);
      view.setRoot(root);
      shell.setSize(300, 200);
      shell.open();
      // Drains the event queue so layout and item creation have run before the items are
      // inspected.
      while (display.readAndDispatch()) {
      }

      assertEquals(2, view.getTree().getItemCount());
      TreeItem itemA = view.getTree().getItem(0);
      assertSame(a, view.getNode(itemA));

      view.expandNode(a, true);
      assertTrue(view.isExpanded(a));
      assertTrue(itemA.getExpanded());
      assertSame(a1, view.getNode(itemA.getItem(0)));

      // a2 is added while a is already expanded, and no events are dispatched before the
      // assertions, so the view must insert it at once as a's second item.
      Node a2 = new Node("a2");
      a.addChild(a2);
      assertEquals(2, itemA.getItemCount());
      assertSame(a2, view.getNode(itemA.getItem(1)));

      view.setSelectedNode(a2);
      assertSame(a2, view.getSelectedNode());
      while (display.readAndDispatch()) {
      }
    } finally {
      shell.dispose();
    }
  }
}
