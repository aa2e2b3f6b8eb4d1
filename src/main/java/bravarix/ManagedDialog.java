/*
 * Dialog whose OK button follows editor validation. It creates a ManagedController on its own
 * shell and validates all editors once the shell is populated. OK closes the dialog only when a
 * save pass succeeds. Subclasses register editors and checkers through getRegistrar, and they can
 * veto a save by throwing CancelException from onEditorsSaved.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ManagedDialog extends BaseDialog {

  private final DialogController controller;

  protected ManagedDialog( int id,
                           @NotNull String title,
                           String content,
                           String longDetails,
                           @NotNull DialogListener2 source )
  {
    if( title == null ) {
      throwNullArgument( 0 );
    }
    if( source == null ) {
      throwNullArgument( 1 );
    }
    this( id, title, content, longDetails, null, source );
  }

  protected ManagedDialog( int id,
                           @NotNull String title,
                           String content,
                           String longDetails,
                           @Nullable Image image,
                           @NotNull DialogListener2 source )
  {
    if( title == null ) {
      throwNullArgument( 2 );
    }
    if( source == null ) {
      throwNullArgument( 3 );
    }
    super( id, title, content, longDetails, image, source );
    this.controller = new ManagedController( this, getShell() );
  }

  @Override
  protected void populateShell( @NotNull Shell shell ) {

    if( shell == null ) {
      throwNullArgument( 4 );
    }
    super.populateShell( shell );
    // First the set is rebuilt from the editors registered so far, then a full pass sets OK's
    // state and any error. Notifications start only after that, so edits made before this point
    // queue no saves.
    controller.refreshDirty();
    controller.trySaveAll();
    controller.setNotifyEnabled( true );
  }

  @Override
  protected void onClose( int result ) {

    super.onClose( result );
    // Stops change events from posting new saves; saves already posted still check for a disposed
    // shell.
    controller.setNotifyEnabled( false );
  }

  @Override
  protected void accept() {

    // Runs the checks again with no changed editor. On failure the exception's message stays shown
    // and the dialog stays open.
    if( trySave() ) {
      super.accept();
    }
  }

  protected final CheckingEditorRegistry getRegistrar() {

    return controller.getRegistrar();
  }

  protected final boolean trySave() {

    return controller.checkAndSave( null );
  }

  /**
   * Called after each editor pass with no failure; throwing CancelException here makes the save
   * fail, shows its message and disables OK.
   */
  protected void onEditorsSaved() throws CancelException {
    // Nothing to do
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    Object[] objs_ = new Object[ 1 ];
    switch( i_ ) {
      case 1: {
        objs_[ 0 ] = "4";
      } break;
      case 3: {
        objs_[ 0 ] = "5";
      } break;
      case 4: {
        objs_[ 0 ] = "0";
      } break;
      default: {
        objs_[ 0 ] = "1";
      } break;
    }
    s_ = String.format( s_, objs_ );
    throw new IllegalArgumentException( s_ );
  }
}
