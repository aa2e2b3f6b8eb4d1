/*
 * Contract for storing named values and binding a value to a menu and a control. NONE is a ready
 * NoOpBinder instance that stores and binds nothing and returns null.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionListener {
  ActionListener NONE = new NoOpBinder();

  void setValue(@NotNull String name, @Nullable Object value);

  @Nullable
  String getValue(@NotNull String name);

  void bindValue(
      @NotNull final String name,
      @Nullable final Object value,
      @NotNull final MenuBuilder menu,
      @NotNull final Control control
  );
}
