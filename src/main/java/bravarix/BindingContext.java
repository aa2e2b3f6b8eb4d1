package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of the Keyboard Shortcuts page and the typed keystroke; listeners learn of
 * changes to either.
 */
final class BindingContext extends Row {
  final ShortcutText shortcutText;

  BindingContext(@NotNull FilteredTree tree, @NotNull ShortcutText shortcutText) {
    super(tree);
    this.shortcutText = shortcutText;
    shortcutText.addChangeListener(this::fireChanged);
  }

  @NotNull
  Set getRows() {
    return getSelectedItems();
  }
}
