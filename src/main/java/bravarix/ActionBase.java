package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An action of the Keyboard Shortcuts page, enabled while its binding context allows it.
 */
abstract class ActionBase extends Action {
  protected final BindingContext context;

  protected ActionBase(@NotNull BindingContext context) {
    this.context = context;
  }

  public final void setText(@NotNull String text) {
    setName(text);
  }

  public final void initialize() {
    context.addChangeListener(this::updateEnabled);
    updateEnabled();
  }

  @Override
  protected boolean isAvailable() {
    return !context.getRows().isEmpty();
  }
}
