/*
 * Button action that disables itself first and then asks the fatal-error dialog to exit the
 * application.
 */
package bravarix;

class DialogButtonAction extends Action {

  final FatalErrorShell dialog;

  DialogButtonAction(FatalErrorShell dialog, String text) {
    super(text);
    this.dialog = dialog;
  }

  @Override
  protected void doPerform() {
    this.setEnabled(false);
    this.dialog.exitApplication();
  }
}
