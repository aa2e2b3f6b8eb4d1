/*
 * Action that, when performed, asks the owning RegisterLauncher to open the ActionContext it was
 * built with.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ActivateAction extends Action {
  private final RegisterLauncher owner;
  private final ActionContext context;

  public ActivateAction(@NotNull RegisterLauncher owner, @NotNull ActionContext context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void doPerform() {
    owner.open(context);
  }
}
