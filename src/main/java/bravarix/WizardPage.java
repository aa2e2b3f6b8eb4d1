package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page of a {@link Wizard}; it registers itself with the wizard when it is created.
 */
public abstract class WizardPage {
  private final String title;
  private final Wizard wizard;

  protected WizardPage(@NotNull String title, @NotNull Wizard wizard) {
    this.title = title;
    this.wizard = wizard;
    wizard.registerPage(this);
  }

  @NotNull
  public abstract Control createControl(@NotNull Composite parent);

  /**
   * Called when the user asks to go on (Next or Finish).
   */
  public abstract void complete();

  @NotNull
  public Wizard getWizard() {
    return wizard;
  }

  public String getTitle() {
    return title;
  }

  @NotNull
  public String getName() {
    return title;
  }

  @Nullable
  public String getPageTitle() {
    return null;
  }

  @Nullable
  public String getDescription() {
    return getPageTitle();
  }

  @Nullable
  public Control getFocusControl() {
    return null;
  }

  public void activate() {
  }

  public void deactivate() {
  }

  public void validate() {
  }

  void beforeShow() {
  }

  void onShow() {
    activate();
  }

  void onHide() {
    deactivate();
  }

  void beforeClose() {
  }

  void dispose() {
  }
}
