/*
 * Action context bound to one shell. It resolves to an active application-modal shell when the
 * tracker finds one, and otherwise to the deepest modal child of its shell or the shell itself.
 * With no active shell and its shell disposed, it resolves to null.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellBoundSource implements ActionContext {

  final ShellTracker owner;
  final Shell shell;

  ShellBoundSource( ShellTracker owner, Shell shell ) {

    this.owner = owner;
    this.shell = shell;
  }

  @Override
  public Shell resolveShell() {

    UiThread.assertUiThread();
    // An active shell found anywhere on the display takes precedence over the bound shell.
    Shell result = owner.findActiveShell();
    if( result != null ) {
      return result;
    }
    if( shell.isDisposed() ) {
      return null;
    }
    // A modal child, such as an open dialog, receives actions in place of its parent.
    Shell child = owner.findChildShell( shell );
    if( child != null ) {
      Assertions.check( !child.isDisposed() );
      return child;
    }
    return shell;
  }

  @Override
  public boolean isGlobal() {

    // Unlike the tracker's default source, this context belongs to a single shell.
    return false;
  }

  @Override
  public boolean accepts( @NotNull Dialog dialog ) {

    if( dialog == null ) {
      throwNullArgument( 0 );
    }
    return true;
  }

  @Override
  public void onTaskStarted( @NotNull Dialog dialog ) {

    if( dialog == null ) {
      throwNullArgument( 1 );
    }
    // Nothing to do
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    String str_0 = "0";
    s_ = String.format( s_, str_0 );
    throw new IllegalArgumentException( s_ );
  }
}
