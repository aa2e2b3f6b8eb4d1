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
      final Shell shell = display.getActiveShell();
      final MessageBox box = new MessageBox(shell != null ? shell : new Shell(display), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
      box.setText("Debug");
      box.setMessage("Execute '" + program + "'?");
      allowed[0] = box.open() == SWT.YES;
    });
    return allowed[0];
  }
}
