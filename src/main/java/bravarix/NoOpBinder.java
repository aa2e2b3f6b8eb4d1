/*
 * Implements ActionListener by ignoring every call: setValue and bindValue do nothing, and
 * getValue always returns null, whatever the name.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpBinder implements ActionListener {
  public void setValue(@NotNull String name, @Nullable Object value) {
  }

  @Nullable
  public String getValue(@NotNull String name) {
    return null;
  }

  public void bindValue(
      @NotNull String name,
      @Nullable Object value,
      @NotNull MenuBuilder menu,
      @NotNull Control control
  ) {
  }
}
