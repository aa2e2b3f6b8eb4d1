package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A wizard page that goes on to the next page, or finishes the wizard on the last page.
 */
public abstract class SimpleWizardPage extends WizardPage {
  protected SimpleWizardPage(@NotNull String title, @NotNull Wizard wizard) {
    super(title, wizard);
  }

  @Override
  public void complete() {
    proceed();
  }

  public void proceed() {
    if (getWizard().hasNext()) {
      getWizard().next();
    } else {
      getWizard().finish();
    }
  }
}
