package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a wizard page's long task under a progress dialog, and tells the page whether its
 * agreement stands.
 */
abstract class WizardProgressSupport {
  private final Wizard wizard;
  private final ProcessRunner processRunner;

  WizardProgressSupport(@NotNull Wizard wizard, boolean showButtons, boolean allowFork, @NotNull ProcessRunner processRunner) {
    this.wizard = wizard;
    this.processRunner = processRunner;
  }

  protected void onAgreementChanged(boolean agree) {
  }

  void update() {
    onAgreementChanged(true);
  }

  void runWithProgress(@NotNull String title, @NotNull String message, @NotNull ProgressTask task) {
    wizard.showMessage(message, false);
    ProgressDialog.show(task, processRunner, title, false, false, wizard.getContext());
  }
}
