/*
 * Wraps first a parent composite and then a created control, so decorations can surround an
 * editor's widget.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface CompositeWrapper {
  @NotNull
  Composite wrap(@NotNull Composite parent);

  @NotNull
  Control wrap(@NotNull Control control);
}
