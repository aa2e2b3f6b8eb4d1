/*
 * Asks the user, in a YES/NO box, whether a named program may be executed, and returns the answer.
 * The box runs on the display thread through syncExec, and the calling thread blocks until it is
 * answered.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class DebugExecutionGuard {
  @NotNull
  private final String program;

  public DebugExecutionGuard(@NotNull String program) {
    this.program = program;
  }

  public boolean isAllowed() {
    final Display display = Display.getDefault();
    final boolean[] allowed = new boolean[1];
    display.syncExec(() -> {
      final Shell active = display.getActiveShell();
      // With no active shell, a temporary one parents the box and is disposed afterwards. An
      // active shell is never disposed.
      final Shell shell = active != null ? active : new Shell(display);
      final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
      box.setText("Debug");
      box.setMessage("Execute '" + program + "'?");
      try {
        allowed[0] = box.open() == SWT.YES;
      } finally {
        if (shell != active) {
          shell.dispose();
        }
      }
    });
    // Stays false if the box is closed without choosing YES.
    return allowed[0];
  }
}
