/*
 * Warning message dialog with two buttons: "Retry" with id 2 in the affirmation role, and "Exit"
 * with id -1 in the cancel role. The Exit button is created outside the button group.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RetryDialog extends MessageDialog {
  protected RetryDialog(String title, String heading, String message, @NotNull DialogListener2 context) {
    super(WARNING, null, title, heading, message, context);
  }

  @Override
  protected Button createButton(@NotNull DialogButtons buttons, @NotNull ButtonGroup group) {
    Button result = createTextButton("Retry", 2, ButtonRole.AFFIRMATION, buttons, group);
    createTextButton("Exit", -1, ButtonRole.CANCEL, buttons, null);
    return result;
  }
}
