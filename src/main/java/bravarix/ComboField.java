/*
 * Edits a value through an SWT Combo with an optional label, keeping list items, free text and
 * caret position consistent. The constructor builds the combo and wires a FocusIn listener and a
 * ComboModifyListener, which reports text changes only after enableNotify sets notifyEnabled.
 * setSelectionRange parks a caret range in pendingSelection and applies it at once only while the
 * combo has focus, otherwise on the next FocusIn; any real text change discards it. setItems swaps
 * the item list inside a change-notifier update and puts back the previous text or a chosen one.
 */
package bravarix;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComboField
  extends EditableEditor {
  @NotNull private final Combo combo;
  /**
   * Read by ComboModifyListener; stays false until enableNotify, so edits made during setup raise
   * no change notification.
   */
  boolean notifyEnabled;
  /**
   * Caret range waiting for focus; cleared when applied or when the text actually changes.
   */
  Point pendingSelection;

  public ComboField(@Nullable String labelText, @NotNull Composite parent) {
    super(labelText, parent);
    combo = createCombo(parent);
    attach(this, combo);
    setVisibleItemCount(20);
    setTrimCharacters(" \t\r\n");
  }

  @Override
  public final void setText(@Nullable String text) {
    TextControls.setText(text, combo);
  }

  @Override
  protected String getText() {
    return combo.getText();
  }

  @NotNull
  public Combo getCombo() {
    return combo;
  }

  @Override @NotNull
  public Control getControl() {
    return combo;
  }

  @Override
  protected void enableNotify() {
    notifyEnabled = true;
  }

  @Override
  public boolean allowsFocus() {
    return true;
  }

  @Override
  protected void updateEnabled() {
    boolean enabled = isEnabled();
    if (label != null) {
      label.setEnabled(enabled);
    }
    combo.setEnabled(enabled);
  }

  public void selectItem(@NotNull String text) {
    String[] items = combo.getItems();
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, n = items.length; i < n; i++) {
      String item = items[i];
      // Takes the first exact, case-sensitive match; with no match the text goes in as free text
      // instead.
      if (Objects.equals(item, text)) {
        combo.select(i);
        return;
      }
    }
    combo.setText(text);
  }

  public void setVisibleItemCount(int count) {
    combo.setVisibleItemCount(count);
  }

  public void setItems(@NotNull List<String> items, @Nullable String restoreValue) {
    getChangeNotifier().beginUpdate();
    try {
      // Stays -1 unless a collapsed caret is worth keeping. Example: restoreValue "abc" equal to
      // the current value with the caret at 2 gives oldCursor 2, so after the swap the text is
      // rewritten and the caret returns to 2.
      int oldCursor = -1;
      if (restoreValue != null) {
        if (restoreValue.length() > 0) {
          if (restoreValue.equals(getValue())) {
            // text hasn't changed, remember current combo cursor position
            Point selection = combo.getSelection();
            if (selection.x == selection.y) {
              oldCursor = selection.x;
            }
          }
        }
      }
      else if (items.size() > 0) {
        restoreValue = items.get(0);
      }
      else {
        restoreValue = getValue();
        if (restoreValue.length() > 0 || combo.getItemCount() > 0) {
          Point selection = combo.getSelection();
          if (selection.x == selection.y) {
            oldCursor = selection.x;
          }
        }
      }

      combo.setItems(items.toArray(new String[0]));

      if (oldCursor >= 0) {
        // setText comes first because the modify listener clears pendingSelection; setting the
        // range afterwards keeps it.
        combo.setText(restoreValue);
        setSelectionRange(oldCursor, oldCursor);
      }
      else {
        int index = items.indexOf(restoreValue);
        if (index >= 0) {
          combo.select(index);
        }
        else {
          setText(restoreValue);
        }
      }
    }
    finally {
      // finally keeps beginUpdate and endUpdate paired even if a step throws.
      getChangeNotifier().endUpdate();
    }
  }

  public void addItem(@NotNull String item) {
    combo.add(item);
  }

  public void setSelectionRange(int anchor, int cursor) {
    pendingSelection = new Point(anchor, cursor);
    if (combo.isFocusControl()) {
      applyPendingSelection();
    }
  }

  private void applyPendingSelection() {
    if (pendingSelection == null) {
      return;
    }
    combo.setSelection(pendingSelection);
    pendingSelection = null;
  }

  private Combo createCombo(Composite parent) {
    Combo combo = ControlFactory.createCombo(parent);
    TextControls.configure(combo);
    combo.addListener(SWT.FocusIn, event -> applyPendingSelection());
    combo.addModifyListener(new ComboModifyListener(this));
    return combo;
  }

  @Override @NotNull
  public Control getEditorControl() {
    return getCombo();
  }
}
