/*
 * Draws a column of blame text beside a line group. Its width comes from the widest label, and
 * each visible line is painted as one band. Lines are read from the shared GroupItem by index, and
 * subclasses supply the colours and each line's BlameInfo. A primary-button click selects every
 * line with the clicked line's commit ID and then calls the change listeners. A double click hands
 * the line to the hyperlink handler. Selection, dimming, labels and the flag are state shared by
 * the event handlers and paint, and each setter redraws.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame columns beside a line view's text: for the first line of each block of lines from one
 * commit, its short ID, date and author. A click selects the lines of a commit (Ctrl adds to the
 * selection), a double click follows the line.
 */
abstract class BlameTableBase<T> extends ContentWidget {

  /**
   * Pixel padding left of the text, between the text and the line numbers, and right of the
   * numbers.
   */
  private static final int GAP = 6;

  @NotNull private final GroupItem group;
  private final List<Consumer<BlameTableBase<T>>> changeListeners = new ArrayList<>();
  /**
   * Insertion order follows the item scan order of the click that selected them.
   */
  private final Set<T> selected = new LinkedHashSet<>();
  /**
   * Null means no line is dimmed.
   */
  @Nullable private Set<Object> visibleItems;
  @Nullable private BlameLabels labels;
  @Nullable private HyperlinkHandler handler;
  /**
   * Any non-null value, TRUE or FALSE, makes computeWidth and paint include the line-number
   * column.
   */
  @Nullable private Boolean flag;

  protected BlameTableBase(@NotNull Composite parent, @NotNull GroupItem group) {
    super(parent);
    this.group = group;
    addListener(SWT.MouseDown, this::onMouseDown);
    addListener(SWT.MouseDoubleClick, this::onDoubleClick);
  }

  protected abstract BlameColors getColors();

  @Nullable
  protected abstract BlameInfo getBlameInfo(T line);

  public final void addChangeListener(@NotNull Consumer<BlameTableBase<T>> listener) {
    changeListeners.add(listener);
  }

  public final void setHyperlinkHandler(@Nullable HyperlinkHandler handler) {
    this.handler = handler;
  }

  /**
   * @param flag FALSE adds the line numbers to the columns, null shows the columns alone
   */
  public final void setFlag(@Nullable Boolean flag) {
    this.flag = flag;
    // The width depends on whether the numbers column is shown, so it is recalculated before the
    // repaint.
    recalculate();
    redraw();
  }

  public final void setData(@NotNull List datas, @Nullable BlameLabels labels) {
    this.labels = labels;
    // The selection is cleared so that no item from earlier data stays selected.
    selected.clear();
    recalculate();
    redraw();
  }

  /**
   * Dims the lines that are not among the given ones; an empty collection dims none.
   */
  public final void setVisibleItems(@NotNull Collection items) {
    // The items are copied into a HashSet, so later changes to the caller's collection have no
    // effect and paint gets constant-time lookups.
    visibleItems = items.isEmpty() ? null : new HashSet<Object>(items);
    redraw();
  }

  @NotNull
  public final Set<T> getSelectedItems() {
    // Returns a copy, so callers cannot change the selection.
    return new LinkedHashSet<>(selected);
  }

  @Nullable
  private T lineAt(int y) {
    // The index is null for a y outside any line.
    final Integer index = group.getLineIndexAt(y);
    return index != null ? (T) group.itemAt(index) : null;
  }

  private void onMouseDown(Event event) {
    // Only the primary button selects.
    if (event.button != 1) {
      return;
    }
    final T line = lineAt(event.y);
    // Without the MOD1 modifier the old selection is dropped, so a plain click on a line with no
    // blame info, or below the lines, leaves nothing selected.
    if ((event.stateMask & SWT.MOD1) == 0) {
      selected.clear();
    }
    final BlameInfo info = line != null ? getBlameInfo(line) : null;
    if (info != null) {
      // Scans every item, not just the visible ones. Lines without info are never selected, and
      // Objects.equals lets null commit IDs match each other.
      for (int i = 0; i < group.getItemCount(); i++) {
        final T other = (T) group.itemAt(i);
        final BlameInfo otherInfo = other != null ? getBlameInfo(other) : null;
        if (otherInfo != null && Objects.equals(otherInfo.getCommitId(), info.getCommitId())) {
          selected.add(other);
        }
      }
    }
    redraw();
    // A copy is iterated so a listener may register another listener.
    for (Consumer<BlameTableBase<T>> listener : new ArrayList<>(changeListeners)) {
      listener.accept(this);
    }
  }

  private void onDoubleClick(Event event) {
    final T line = lineAt(event.y);
    if (line != null && handler != null) {
      handler.hyperlinkClicked(line);
    }
  }

  @Nullable
  private String getText(@NotNull BlameInfo info) {
    final CommitInfo commit = info.getCommitInfo();
    if (commit == null) {
      return null;
    }
    // The label reads short ID, two spaces, date, two spaces, author. Without labels, the raw date
    // string and full author name are used.
    final StringBuilder text = new StringBuilder(ShortIds.shortId(commit.getId()));
    final Date date = commit.getAuthorDate();
    text.append("  ").append(labels != null ? labels.getDateString(date) : String.valueOf(date));
    final String author = commit.getAuthorName();
    text.append("  ").append(labels != null ? labels.getShortAuthor(author) : author);
    return text.toString();
  }

  @Override
  protected int computeWidth(GC gc) {
    int width = 0;
    for (int i = 0; i < group.getItemCount(); i++) {
      final T line = (T) group.itemAt(i);
      final BlameInfo info = line != null ? getBlameInfo(line) : null;
      final String text = info != null ? getText(info) : null;
      if (text != null) {
        width = Math.max(width, gc.textExtent(text).x);
      }
    }
    // The item count as text sets the widest line number. For example, 250 lines measure "250"; at
    // 18 px that gives 24 with GAP, and with a 120 px label the total is 120 + 24 + 12 = 156.
    final int numbers = flag != null ? gc.textExtent(String.valueOf(group.getItemCount())).x + GAP : 0;
    return width + numbers + 2 * GAP;
  }

  @Override
  protected void paint(GC gc) {
    final BlameColors colors = getColors();
    final int width = getSize().x;
    final int count = group.getItemCount();
    // Returning here keeps count - 1 from becoming -1.
    if (count == 0) {
      return;
    }
    // Clamps the last visible line to the last real item.
    final int last = Math.min(group.getLastVisibleLine(), count - 1);
    BlameInfo previous = null;
    for (int i = group.getFirstVisibleLine(); i <= last; i++) {
      final T line = (T) group.itemAt(i);
      final BlameInfo info = line != null ? getBlameInfo(line) : null;
      final int y = group.getLinePixel(i);
      final int height = group.measureLine(i, false);
      final boolean isSelected = line != null && selected.contains(line);
      // Selection wins over an own line, which wins over the default header colour.
      final Color background = isSelected ? colors.getFillColor() : info != null && info.isOwnLine() ? colors.getFooterColor() : colors.getHeaderColor();
      gc.setBackground(background);
      gc.fillRectangle(0, y, width, height);
      // A block begins at the first visible line, so the label repeats at the top after scrolling,
      // or wherever the commit ID changes. A line without info never starts a block.
      final boolean newBlock = info != null && (previous == null || i == group.getFirstVisibleLine() || !Objects.equals(previous.getCommitId(), info.getCommitId()));
      if (newBlock) {
        gc.setForeground(colors.getLineColor());
        gc.drawLine(0, y, width, y);
        final String text = getText(info);
        if (text != null) {
          // Lines outside the visible items get their text in the line colour instead of the
          // foreground.
          final boolean dimmed = visibleItems != null && !visibleItems.contains(line);
          gc.setForeground(dimmed ? colors.getLineColor() : getForeground());
          gc.drawString(text, GAP, y, true);
        }
      }
      if (flag != null) {
        final String number = String.valueOf(i + 1);
        gc.setForeground(getForeground());
        // Line numbers are right-aligned, GAP pixels from the right edge.
        gc.drawString(number, width - GAP - gc.textExtent(number).x, y, true);
      }
      // A line without info resets previous to null, so the next line with info starts a new
      // block.
      previous = info;
    }
  }
}
