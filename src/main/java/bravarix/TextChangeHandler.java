package bravarix;

import java.util.Collections;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps a GroupItem's per-line items in step with edits of its text that do not come from
 * setLines: removed lines lose their items and new lines get none.
 */
final class TextChangeHandler implements TextChangeListener {
  private final GroupItem group;
  private int firstLine;
  private int replacedLines;
  private int newLines;

  TextChangeHandler(@NotNull GroupItem group) {
    this.group = group;
  }

  @Override
  public void textChanging(TextChangingEvent event) {
    final StyledTextContent content = group.textWidget.getContent();
    final int line = content.getLineAtOffset(event.start);
    // An edit at a line start puts its lines before that line, which keeps its item.
    firstLine = event.start == content.getOffsetAtLine(line) ? line : line + 1;
    replacedLines = event.replaceLineCount;
    newLines = event.newLineCount;
  }

  @Override
  public void textChanged(TextChangedEvent event) {
    if (!group.notifying) {
      return;
    }
    group.items.subList(firstLine, firstLine + replacedLines).clear();
    group.items.addAll(firstLine, Collections.nCopies(newLines, null));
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
