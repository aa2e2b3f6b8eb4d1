package bravarix;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A wizard page whose editors are checked before it goes on; the first failed check is shown in
 * the wizard's message line.
 */
public abstract class CheckedWizardPage extends SimpleWizardPage {
  private final Map<Editor, EditorChecker> checkers = new LinkedHashMap<>();

  protected CheckedWizardPage(@NotNull String title, @NotNull Wizard wizard) {
    super(title, wizard);
  }

  @NotNull
  protected final CheckingEditorRegistry getEditorRegistry() {
    return checkers::put;
  }

  /**
   * Called once all editors passed their checks; runs {@code onAccept} to go on.
   */
  protected void requestLicense(@NotNull Runnable onAccept) {
    onAccept.run();
  }

  @Override
  public void validate() {
    check();
  }

  @Override
  public void complete() {
    if (check()) {
      requestLicense(this::proceed);
    }
  }

  private boolean check() {
    for (Map.Entry<Editor, EditorChecker> entry : checkers.entrySet()) {
      try {
        entry.getValue().check(entry.getKey());
      } catch (CancelException e) {
        getWizard().showMessage(e.getMessage(), true);
        return false;
      }
    }
    getWizard().showMessage(null, false);
    return true;
  }
}
