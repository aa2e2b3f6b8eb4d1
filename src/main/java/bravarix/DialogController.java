/*
 * Validates a set of registered editors and reports the outcome through the abstract showMessage.
 * The registrar attaches a shared change listener to each editor and records one checker per
 * editor. saveEditors runs the checkers with the changed editor first, and trySaveEditor turns a
 * CancelException into an error message with OK disabled. notifyEnabled decides whether an edit
 * makes the listener schedule a save.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogController {

  private final List editors;
  /**
   * Maps each registered editor to the checker given at registration; writeEditor looks up its
   * checker here.
   */
  private final Map handlers;
  /**
   * Wrapped editors that writeEditor still treats as untouched: filled by refreshDirty and shrunk
   * in writeEditor.
   */
  private final Set dirtyEditors;
  private final EditorListener listener;
  /**
   * Read by the change listener when an edit arrives; while false, edits schedule no save.
   */
  boolean notifyEnabled;

  protected abstract void showMessage( @Nullable String message, boolean enableOk );

  protected DialogController( @NotNull Shell runner ) {

    if( runner == null ) {
      throwNullError( 0 );
    }
    editors = new ArrayList();
    handlers = new HashMap();
    dirtyEditors = new HashSet();
    listener = new EditorChangeListener( this, runner );
  }

  public void setNotifyEnabled( boolean enabled ) {

    this.notifyEnabled = enabled;
  }

  @NotNull
  public final CheckingEditorRegistry getRegistrar() {

    // Registering the same editor twice fails the assertion. Registration order is the order in
    // which saveEditors checks the unchanged editors.
    CheckingEditorRegistry result = ( editor, checker ) -> {
      Assertions.check( !editors.contains( editor ) );
      EditableEditor wrapper = asWrappedEditor( editor );
      if( wrapper != null )  {
        wrapper.prepare();
      }
      editor.addEditorListener( listener );
      editors.add( editor );
      handlers.put( editor, checker );
    };
    if( result == null ) {
      throwNullError( 1 );
    }
    return result;
  }

  /**
   * Checks all editors with no changed one. Failure messages are dropped here; only OK is
   * disabled.
   */
  public void trySaveAll() {

    try {
      saveEditors( null );
      showMessage( null, true );
    } catch( CancelException cancelException ) {
      showMessage( null, false );
    }
  }

  /**
   * Resets the set to every registered editor that is an EditableEditor.
   */
  public void refreshDirty() {

    dirtyEditors.clear();
    for( Object editor : editors ) {
      EditableEditor e2 = asWrappedEditor( ( Editor )editor );
      if( e2 != null ) {
        dirtyEditors.add( e2 );
      }
    }
  }

  public boolean checkAndSave( @Nullable String message ) {

    return trySaveEditor( null, message );
  }

  /**
   * Checks the changed editor first with dirty true, then every other editor in registration order
   * with dirty false; the first CancelException ends the pass.
   */
  protected void saveEditors( @Nullable Editor changedEditor ) throws CancelException {

    if( changedEditor != null ) {
      writeEditor( changedEditor, true );
    }
    for( Object editor : editors ) {
      if( editor != changedEditor ) {
        writeEditor( ( Editor )editor, false );
      }
    }
  }

  /**
   * Editors for which this returns false are skipped by writeEditor.
   */
  protected boolean isEditorDirty( Editor editor ) {

    return editor.isEnabled();
  }

  /**
   * Returns true when every check passes. On failure the exception's own message is shown; if it
   * has none, defaultMessage is shown. For example, checkAndSave("Invalid") shows "Invalid" for a
   * cancel without a message.
   */
  private boolean trySaveEditor( @Nullable Editor changedEditor, @Nullable String defaultMessage ) {

    try {
      saveEditors( changedEditor );
      showMessage( null, true );
      return true;
    } catch( CancelException cancelException ) {
      String message = cancelException.getMessage();
      showMessage( message != null ? message : defaultMessage, false );
    }
    return false;
  }

  final void saveEditor( @NotNull Editor changedEditor ) {

    if( changedEditor == null ) {
      throwNullError( 2 );
    }
    trySaveEditor( changedEditor, null );
  }

  @Nullable
  private EditableEditor asWrappedEditor( Editor editor ) {

    return editor instanceof EditableEditor ? ( EditableEditor )editor : null;
  }

  private void writeEditor( Editor editor, boolean dirty ) throws CancelException {

    if( !isEditorDirty( editor ) ) {
      return;
    }
    try {
      EditorChecker checker = ( EditorChecker )Assertions.notNull( handlers.get( editor ) );
      checker.check( editor );
    } catch( CancelException cancelException ) {
      // Case 1: an editor still in the set, with a null value, fails while another editor is the
      // changed one; a CancelException without a message replaces the checker's and the editor
      // stays in the set. Case 2: it fails as the changed editor, or with a value; it leaves the
      // set and the original exception, with its message, is rethrown.
      EditableEditor wrapper = asWrappedEditor( editor );
      if( wrapper != null && dirtyEditors.contains( wrapper ) ) {
        if( !dirty && wrapper.getValue() == null) {
          throw new CancelException();
        }
        dirtyEditors.remove( wrapper );
      }
      throw cancelException;
    }
  }

  private static void throwNullError( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    String s_0 = "0";
    switch( i_ ) {
      case 1: {
        s_ = "@NotNull method must not return null";
      } break;
      default:
    }
    int i_0 = 1;
    switch( i_ ) {
      case 1: {
        i_0 = 0;
      } break;
      default:
    }
    Object[] objs_ = new Object[ i_0 ];
    switch( i_ ) {
      case 1: {
      } break;
      default: {
        objs_[ 0 ] = s_0;
      } break;
    }
    s_ = String.format( s_, objs_ );
    RuntimeException runtimeException_ = null;
    switch( i_ ) {
      case 1: {
        runtimeException_ = new IllegalStateException( s_ );
      } break;
      default: {
        runtimeException_ = new IllegalArgumentException( s_ );
      } break;
    }
    throw runtimeException_;
  }
}
