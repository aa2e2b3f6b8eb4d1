package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of a view, some of them changed: moves to the previous or next block of changed lines
 * and tells its listeners when the changes are new. A line view builds its text and side column
 * with initLayout; its lines are then the items of that text.
 */
public abstract class ChangeSet<T> implements DiffGroup {

  private static final int MESSAGE_MILLIS = 2000;

  @NotNull private final Display display;
  private final List<ChangeListener4> listeners = new ArrayList<>();
  private final List<DiffGroupListener> groupListeners = new ArrayList<>();

  @Nullable private GroupItem groupItem;
  @Nullable protected FileTypeMatcher syntax;

  protected ChangeSet(@NotNull Display display) {
    this.display = display;
  }

  protected final void initLayout(@NotNull Composite parent, @NotNull TextModel model, @NotNull PanelColors colors) {
    groupItem = new ViewItem(parent, model, colors);
    groupItem.setEditMode(SelectionMode.NONE);
  }

  /**
   * @return the column shown beside the text of the view
   */
  @NotNull
  protected ContentWidget createView(@NotNull Composite parent, @NotNull GroupItem group) {
    return new DefaultLineView(parent, group);
  }

  @NotNull
  public final GroupItem getGroupItem() {
    return Assertions.notNull(groupItem);
  }

  public int getLineCount() {
    return getGroupItem().getItemCount();
  }

  @Nullable
  public T getLineAt(int index) {
    return (T) getGroupItem().itemAt(index);
  }

  protected abstract boolean isChanged(@NotNull T line);

  public int getCurrentLine() {
    return getGroupItem().getCaretLine();
  }

  public void scrollToLine(int line) {
    getGroupItem().setCaretLine(line);
    getGroupItem().centerOnLines(line, line);
  }

  @NotNull
  public Control getControl() {
    return getGroupItem().getContainer();
  }

  public boolean isDisposed() {
    return getControl().isDisposed();
  }

  public void setFont(@Nullable Font font) {
    getGroupItem().setFont(font);
  }

  @Override
  public void setModel(@NotNull DiffSettings model) {
    setFont(model.createFont(display));
  }

  @Override
  public void redrawLine(int lineNr) {
    getGroupItem().redrawText();
  }

  @Override
  public void selectLine(int lineNr) {
    scrollToLine(lineNr);
  }

  @Override
  public void setEditable(boolean editable) {
    getGroupItem().setEditorEnabled(editable);
  }

  @Override
  public TextEditorPane getTextPane() {
    return getGroupItem().getLineText();
  }

  @Override
  public void addListener(DiffGroupListener listener) {
    groupListeners.add(listener);
  }

  public void setSelectionMode(@NotNull SelectionMode mode) {
    getGroupItem().setEditMode(mode);
  }

  public void setBusy(boolean busy) {
    getControl().setCursor(busy ? display.getSystemCursor(SWT.CURSOR_WAIT) : null);
  }

  /**
   * Shows the texts, one line each, with the items (one for each text) as the view's lines.
   */
  protected final void bindLines(@NotNull List texts, @NotNull List items) {
    final List<String> lines = new ArrayList<>(texts.size());
    for (Object text : texts) {
      lines.add(String.valueOf(text));
    }
    final List<Object> lineItems = new ArrayList<Object>(items);
    // the text shows at least one line, an empty one without an item
    if (lines.isEmpty()) {
      lines.add("");
      lineItems.add(null);
    }
    getGroupItem().setLines(lines, false, lineItems, null, syntax);
    setBusy(false);
    notifyListeners();
  }

  /**
   * Gives the lines of each item the background of the provider.
   */
  protected final void setRowStyles(@NotNull List items, @NotNull RowStyleProvider provider) {
    final org.eclipse.swt.custom.StyledText text = getGroupItem().getTextWidget();
    for (Object item : items) {
      final Color color = provider.getBackgroundColor(item);
      final int start = provider.getLineStart(item);
      final int end = Math.min(provider.getLineEnd(item), text.getLineCount());
      if (color != null && start < end) {
        text.setLineBackground(start, end - start, color);
      }
    }
  }

  protected final void updateLayout() {
    getGroupItem().refreshMargin();
    getGroupItem().getContainer().layout(true, true);
  }

  public void addFocusListener(@NotNull FocusListener listener) {
    getGroupItem().addFocusListener(listener);
  }

  public void addListener(@NotNull ChangeListener4 listener) {
    listeners.add(listener);
  }

  protected final void notifyListeners() {
    for (ChangeListener4 listener : new ArrayList<>(listeners)) {
      listener.notifyChanged(this);
    }
    for (DiffGroupListener listener : new ArrayList<>(groupListeners)) {
      listener.notifyGroupChanged(this);
    }
  }

  public boolean hasNext() {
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
  public boolean tryNavigate(int direction) {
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

  private final class ViewItem extends GroupItem {

    ViewItem(@NotNull Composite parent, @NotNull TextModel model, @NotNull PanelColors colors) {
      super(parent, model, new EditorSettings(ConfigSection.createRoot()), colors);
    }

    @Override
    @Nullable
    protected Control createTopControl(@NotNull Composite parent) {
      return null;
    }

    @Override
    @NotNull
    protected ContentWidget createContent(@NotNull Composite parent) {
      return createView(parent, this);
    }
  }

  private boolean isChangedAt(int index) {
    final T line = getLineAt(index);
    return line != null && isChanged(line);
  }
}
