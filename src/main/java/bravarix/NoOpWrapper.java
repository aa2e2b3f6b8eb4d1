package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper that places a field directly in its parent.
 */
final class NoOpWrapper implements CompositeWrapper {
  @Override
  public @NotNull Composite wrap(@NotNull Composite parent) {
    return parent;
  }

  @Override
  public @NotNull Control wrap(@NotNull Control control) {
    return control;
  }
}
