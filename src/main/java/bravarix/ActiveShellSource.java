/*
 * Action context that is not tied to any shell: it resolves to whichever application-modal shell
 * the tracker finds on the display. It reports itself as global and accepts every non-null dialog.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActiveShellSource implements ActionContext {

  final ShellTracker tracker;

  ActiveShellSource( ShellTracker tracker ) {

    this.tracker = tracker;
  }

  @Override
  @Nullable
  public Shell resolveShell() {

    // Shell lookup through the tracker reads Display.getCurrent(), so this must run on the UI
    // thread.
    UiThread.assertUiThread();
    return tracker.findActiveShell();
  }

  @Override
  public boolean isGlobal() {

    return true;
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
