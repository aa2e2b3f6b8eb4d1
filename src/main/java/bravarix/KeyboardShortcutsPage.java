/*
 * Builds a shortcuts preference page: a key bindings grid from a ShortcutsPageAdapter built with
 * this page, with a message label below it. The adapter writes messages into this page's
 * package-visible fields. A message that arrives before createControl is kept in description and
 * shown once the label is made. dispose saves the bindings through the same delegate.
 */
package bravarix;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyboardShortcutsPage implements PageFactory {
  private final KeyBindingsPage delegate;
  /**
   * Null until createControl runs; the adapter checks it to decide whether to buffer a message or
   * show it at once.
   */
  Label descriptionLabel;
  /**
   * Holds a message set before the label exists; it is not updated once the label has been
   * created.
   */
  @Nullable String description;

  public KeyboardShortcutsPage(@NotNull Map<Descriptor, String> platformShortcuts,
                               @NotNull CommandRegistry commandRegistry,
                               @NotNull BindingStore bindingStore,
                               @NotNull ActionContext context) {
    delegate = new ShortcutsPageAdapter(this, platformShortcuts, commandRegistry, bindingStore, context);
  }

  @Override public String getTitle() {
    return "Keyboard Shortcuts";
  }

  @Override @NotNull public Control createControl(@NotNull Composite parent) {
    final Composite panel = ControlFactory.createPanel(parent);
    final Control grid = delegate.createControl(panel);
    descriptionLabel = ControlFactory.createLabel(panel);
    descriptionLabel.setFont(UiThread.getFonts().getSystemFont());
    // Shows any message buffered before this label existed; an absent message shows as empty text.
    descriptionLabel.setText(StringUtil.nullToEmpty(description));
    final TableGridLayout gridLayout = TableGridLayout.create(panel);
    gridLayout.addGrowColumn();
    // The grid gets the growing row, and the label gets a plain row after the pixel row, so the
    // label sits below the grid in the single growing column.
    gridLayout.place(grid, gridLayout.addGrowRow(), 0);
    gridLayout.addPixelRow();
    gridLayout.place(descriptionLabel, gridLayout.addRow(), 0);
    return panel;
  }

  @Override public void configure(@NotNull ButtonGroup buttonGroup) {
    ShortcutsHelper.run(new String[0]);
  }

  public void dispose() {
    delegate.save();
  }
}
