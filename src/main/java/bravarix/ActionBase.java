package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An action over the selected rows of a table, enabled while accept allows it; updateState runs
 * whenever the rows change.
 */
abstract class ActionBase<C extends Row> extends Action {
  protected final C context;

  protected ActionBase(@NotNull C context) {
    this.context = context;
  }

  public final void setText(@NotNull String text) {
    setName(text);
  }

  public final void initialize() {
    context.addChangeListener(this::updateState);
    updateState();
  }

  protected final void updateState() {
    updateEnabled();
  }

  protected boolean accept(@NotNull C context) {
    return context.getSelectedCount() > 0;
  }

  protected abstract void handleAction(@NotNull C context);

  @Override
  protected boolean isAvailable() {
    return accept(context);
  }

  @Override
  protected void doPerform() {
    handleAction(context);
  }
}
