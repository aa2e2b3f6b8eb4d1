package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ActivateAction extends Action {
  private final RegisterLauncher owner;
  private final DialogListener2 context;

  public ActivateAction(@NotNull RegisterLauncher owner, @NotNull DialogListener2 context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void doPerform() {
    owner.open(context);
  }
}
