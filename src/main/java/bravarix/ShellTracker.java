/*
 * Finds the shells that dialogs and actions should go to. It searches the display's shell tree for
 * an application-modal shell, binds single shells to ShellBoundSource contexts and offers a shared
 * ActiveShellSource for callers without a shell. Closing a bound shell removes it from the shell
 * map, and queued callbacks run from a snapshot.
 */
package bravarix;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShellTracker {

  private final Map shells;
  private final List callbacks;
  private final ActionContext defaultSource;
  private final Listener disposeListener;
  private boolean hasActiveShell;

  /**
   * Brings the shell resolved by the context to the front; nothing happens when the context
   * resolves to null.
   */
  public static void activate( @NotNull DialogListener2 context ) {

    if( context == null ) {
      throwNullArgument( 0 );
    }
    Shell shell = context.resolveShell();
    if(shell != null) {
      shell.setActive();
    }
  }

  public ShellTracker() {

    shells = new HashMap();
    callbacks = new LinkedList();
    defaultSource = new ActiveShellSource( this );
    // One listener shared by all bound shells; when a shell closes, it removes that shell's entry
    // from the map.
    disposeListener = event -> {
      Shell shell = Assertions.notNull( ( Shell )event.widget );
      shells.remove( shell );
    };
    // Kept current by the UI thread's active-shell notifications: true while some shell is active.
    UiThread.addActiveShellListener( ( oldShell, newShell ) -> hasActiveShell = newShell != null );
  }

  public ActionContext getDefaultSource() {

    return defaultSource;
  }

  public synchronized ActionContext bindShell( @NotNull Shell shell ) {

    if( shell == null ) {
      throwNullArgument( 3 );
    }
    // Binding a shell that already has a map entry fails the assertion.
    Assertions.check( !shells.containsKey( shell ) );
    shell.addListener( SWT.Close, disposeListener );

    return new ShellBoundSource( this, shell );
  }

  public void runCallbacks() {

    // The list is copied under the lock and the callbacks run outside it, so changes to the list
    // during the run do not affect the loop.
    Callback3[] copy;
    synchronized( this ) {
      if( callbacks.isEmpty() ) {
        return;
      }
      copy = ( Callback3[] )callbacks.toArray( new Callback3[ 0 ] );
    }
    for( Callback3 callback : copy ) {
      callback.run();
    }
  }

  @Nullable
  final Shell findActiveShell() {

    return findVisibleShell( null );
  }

  /**
   * Depth-first search: a shell with children is never returned itself, only a childless
   * descendant with the application-modal style. Example: main window M owns an application-modal
   * dialog D that has no children, so the result is D; if D were not modal, the result would be
   * null even though M is open. The top-level call uses Display.getCurrent(), so it must run on
   * the UI thread.
   */
  @Nullable
  private Shell findVisibleShell( @Nullable final Shell skip ) {

    Shell[] shells = skip != null ? skip.getShells() : Display.getCurrent().getShells();
    if( shells.length == 0 ) {
      if( skip == null || ( skip.getStyle() & SWT.APPLICATION_MODAL ) == 0 )
        return null;
      return skip;
    }
    for( Shell shell : shells ) {
      if( !shell.isDisposed() && !Dialog.isIgnoredShell( shell ) ) {
        Shell foundShell = findVisibleShell( shell );
        if( foundShell != null ) {
          return foundShell;
        }
      }
    }
    return null;
  }

  /**
   * Follows a chain of modal children to its end. Only the first non-ignored child with primary-
   * or application-modal style is searched further. For example, shell S with modal dialog D,
   * which owns modal dialog E, gives E. The result is null for a disposed parent or for one with
   * no modal children.
   */
  @Nullable
  final Shell findChildShell( @NotNull Shell parent ) {

    if( parent == null ) {
      throwNullArgument( 4 );
    }
    if( parent.isDisposed() ) {
      return null;
    }
    for( Shell shell : parent.getShells() ) {
      Assertions.check( !shell.isDisposed() );
      if( !Dialog.isIgnoredShell( shell ) && ( shell.getStyle() & ( SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL ) ) != 0 ) {
        Shell foundChild = findChildShell( shell );
        return foundChild != null ? foundChild : shell;
      }
    }
    return null;
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    String str_0 = "0";
    s_ = String.format( s_, str_0 );
    throw new IllegalArgumentException( s_ );
  }
}
