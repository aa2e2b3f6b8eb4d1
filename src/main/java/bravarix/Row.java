/*
 * Wraps a FilteredTree's selection: counts and rows come straight from the tree, and a single item
 * is returned only when exactly one row is selected. Each tree update notifies the registered
 * listeners.
 */
package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected rows of a FilteredTree; listeners learn when the table reports an update.
 */
class Row {
  protected final FilteredTree tree;
  private final List<Runnable> changeListeners = new ArrayList<>();

  Row(@NotNull FilteredTree tree) {
    this.tree = tree;
    tree.addUpdateListener(this::fireChanged);
  }

  int getSelectedCount() {
    return tree.getSelectionCount();
  }

  @NotNull
  Set getSelectedItems() {
    // Returns a fresh LinkedHashSet, so callers may change it; rows keep the tree's order and
    // duplicates collapse.
    return new LinkedHashSet(tree.getSelectedRows());
  }

  @NotNull
  List getProperties() {
    return tree.getSelectedRows();
  }

  @Nullable
  Object getItem() {
    return getSelectedCount() == 1 ? tree.getSelection() : null;
  }

  void addChangeListener(@NotNull Runnable listener) {
    changeListeners.add(listener);
  }

  protected final void fireChanged() {
    // Iterating over a copy lets a listener add listeners while being notified.
    for (Runnable listener : new ArrayList<>(changeListeners)) {
      listener.run();
    }
  }
}
