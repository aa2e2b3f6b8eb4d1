package bravarix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of the Keyboard Shortcuts page and the typed keystroke; listeners learn of
 * changes to either.
 */
final class BindingContext {
  private final FilteredTree tree;
  final ShortcutText shortcutText;
  private final List<Runnable> changeListeners = new ArrayList<>();

  BindingContext(@NotNull FilteredTree tree, @NotNull ShortcutText shortcutText) {
    this.tree = tree;
    this.shortcutText = shortcutText;
    tree.addUpdateListener(this::fireChanged);
    shortcutText.addChangeListener(this::fireChanged);
  }

  @NotNull
  Set getRows() {
    return new HashSet(tree.getSelectedRows());
  }

  void addChangeListener(@NotNull Runnable listener) {
    changeListeners.add(listener);
  }

  private void fireChanged() {
    for (Runnable listener : new ArrayList<>(changeListeners)) {
      listener.run();
    }
  }
}
