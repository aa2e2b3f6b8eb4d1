package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of a view, some of them changed: moves to the previous or next block of changed lines
 * and tells its listeners when the changes are new.
 */
public abstract class ChangeSet<T> {

  private static final int MESSAGE_MILLIS = 2000;

  @NotNull private final Display display;
  private final List<ChangeListener4> listeners = new ArrayList<>();

  protected ChangeSet(@NotNull Display display) {
    this.display = display;
  }

  public abstract int getLineCount();

  @Nullable
  public abstract T getLineAt(int index);

  protected abstract boolean isChanged(@NotNull T line);

  public abstract int getCurrentLine();

  public abstract void scrollToLine(int line);

  @NotNull
  public abstract Control getControl();

  public void addListener(@NotNull ChangeListener4 listener) {
    listeners.add(listener);
  }

  protected final void notifyListeners() {
    for (ChangeListener4 listener : new ArrayList<>(listeners)) {
      listener.notifyChanged(this);
    }
  }

  public boolean hasChanges() {
    for (int i = 0; i < getLineCount(); i++) {
      if (isChangedAt(i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Goes to the first line of the next (direction 1) or previous (-1) block of changed lines,
   * past the block that holds the current line.
   *
   * @return false if there is no such block
   */
  public boolean move(int direction) {
    final int count = getLineCount();
    int line = getCurrentLine();
    while (line >= 0 && line < count && isChangedAt(line)) {
      line += direction;
    }
    for (; line >= 0 && line < count; line += direction) {
      if (isChangedAt(line)) {
        while (direction < 0 && line > 0 && isChangedAt(line - 1)) {
          line--;
        }
        scrollToLine(line);
        return true;
      }
    }
    return false;
  }

  /**
   * Shows the message for a moment at the top (direction -1) or bottom (1) edge of the view.
   */
  public void showMessage(int direction, @NotNull String message) {
    final Control control = getControl();
    final ToolTip tip = new ToolTip(control.getShell(), SWT.NONE);
    tip.setMessage(message);
    final Point location = control.toDisplay(0, direction < 0 ? 0 : control.getSize().y);
    tip.setLocation(location);
    tip.setAutoHide(true);
    tip.setVisible(true);
    display.timerExec(MESSAGE_MILLIS, () -> {
      if (!tip.isDisposed()) {
        tip.dispose();
      }
    });
  }

  private boolean isChangedAt(int index) {
    final T line = getLineAt(index);
    return line != null && isChanged(line);
  }
}
