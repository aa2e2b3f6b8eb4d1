/*
 * Passes editor change events to the controller: while notifications are on, each change posts a
 * save of that editor to the shell's display.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class EditorChangeListener implements EditorListener {

  private final Display display;
  final Shell shell;
  final DialogController controller;

  EditorChangeListener( DialogController controller, Shell shell ) {

    this.controller = controller;
    this.shell = shell;
    // The display is taken once here, so later events can be posted without going through the
    // shell.
    this.display = shell.getDisplay();
  }

  @Override
  public void editorChanged( @NotNull Editor editor ) {

    if( editor == null ) {
      throwNullArgument( 0 );
    }
    if( controller.notifyEnabled ) {
      display.asyncExec( () -> {
        // The save runs later, so the shell may be disposed by then; in that case the save is
        // skipped.
        if( !shell.isDisposed() ) {
          controller.saveEditor( editor );
        }
      } );
    }
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    String str_0 = "0";
    s_ = String.format( s_, str_0 );
    throw new IllegalArgumentException( s_ );
  }
}
