package bravarix;

import java.util.Collections;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps a GroupItem's per-line items in step with edits of its text that do not come from
 * setLines: replaced lines lose their items and new lines get none.
 */
final class TextChangeHandler implements TextChangeListener {
  private final GroupItem group;
  private int startLine;
  private int replacedLines;
  private int newLines;

  TextChangeHandler(@NotNull GroupItem group) {
    this.group = group;
  }

  @Override
  public void textChanging(TextChangingEvent event) {
    startLine = group.textWidget.getContent().getLineAtOffset(event.start);
    replacedLines = event.replaceLineCount;
    newLines = event.newLineCount;
  }

  @Override
  public void textChanged(TextChangedEvent event) {
    if (!group.notifying) {
      return;
    }
    group.items.subList(startLine + 1, startLine + 1 + replacedLines).clear();
    group.items.addAll(startLine + 1, Collections.nCopies(newLines, null));
    fireChanged();
  }

  @Override
  public void textSet(TextChangedEvent event) {
    if (!group.notifying) {
      return;
    }
    group.items.clear();
    group.items.addAll(Collections.nCopies(group.textWidget.getLineCount(), null));
    fireChanged();
  }

  private void fireChanged() {
    group.incrementVersion();
    for (ChangeListener5 listener : group.extraListeners) {
      listener.textChanged(group);
    }
  }
}
