/*
 * Controller for a ManagedDialog: messages go to the dialog's showMessage, and after each editor
 * pass with no failure the dialog's onEditorsSaved hook runs.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;

class ManagedController extends DialogController {

  final ManagedDialog dialog;

  ManagedController( ManagedDialog dialog, Shell runner ) {

    super( runner );
    this.dialog = dialog;
  }

  @Override
  protected void showMessage( String message, boolean enableOk ) {

    dialog.showMessage( message, enableOk );
  }

  @Override
  protected void saveEditors( Editor changedEditor ) throws CancelException {

    super.saveEditors( changedEditor );
    // Reached only when every editor check passed; a CancelException thrown here is handled like a
    // failed check.
    dialog.onEditorsSaved();
  }
}
