/*
 * Builds the wizard's Back, Next, Finish and Cancel buttons from the given actions and tracks
 * which button the shell uses as its default. createControl stores the Next and Finish buttons, so
 * setError has no effect until it has run. The cancel label is read only inside createControl and
 * must be set before it. Next is the default while its action is enabled, otherwise Finish is, and
 * an error removes the default.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wizard's button bar: Back, Next, Finish and Cancel. Cancel closes the shell, which cancels the wizard.
 */
public final class WizardButtons {
  private final Action backAction;
  private final Action nextAction;
  private final Action finishAction;
  private String cancelLabel = Messages.cancelText();
  private Button nextButton;
  private Button finishButton;

  WizardButtons(@NotNull final Action backAction, @NotNull final Action nextAction, @NotNull final Action finishAction) {
    this.backAction = backAction;
    this.nextAction = nextAction;
    this.finishAction = finishAction;
  }

  @NotNull
  Control createControl(@NotNull final Composite parent) {
    final DialogButtons buttons = new DialogButtons(parent);
    buttons.createButton(backAction, ButtonRole.OTHER);
    nextButton = buttons.createButton(nextAction, ButtonRole.AFFIRMATION);
    finishButton = buttons.createButton(finishAction, ButtonRole.AFFIRMATION);
    // Cancel closes the shell directly instead of calling an action passed in.
    buttons.createButton(new Action(cancelLabel) {
      @Override
      protected void doPerform() {
        parent.getShell().close();
      }
    }, ButtonRole.CANCEL);
    return buttons.buildRightLayout();
  }

  @Nullable
  Button getDefaultButton() {
    // When Next is disabled, the Enter key goes to Finish.
    return nextAction.isEnabled() ? nextButton : finishButton;
  }

  public void setCancelLabel(@NotNull final String label) {
    // Read only when createControl builds the buttons, so a later call does not relabel a button
    // that already exists.
    cancelLabel = label;
  }

  void setError(final boolean error) {
    // Does nothing before createControl has run or after the buttons are disposed.
    if (nextButton != null && !nextButton.isDisposed()) {
      // While there is an error the shell has no default button, so Enter presses neither Next nor
      // Finish.
      nextButton.getShell().setDefaultButton(error ? null : getDefaultButton());
    }
  }

  void setBackEnabled(final boolean enabled) {
    backAction.setEnabled(enabled);
  }

  void setNextEnabled(final boolean enabled) {
    nextAction.setEnabled(enabled);
  }
}
