/*
 * Shows blame rows beside a file's text, where each view line is a BlameLine wrapping the
 * BlameInfo at the same position in the model's row list. setModel compares the incoming model
 * with the last one it bound and then chooses a full rebind, an in-place data swap or a restyle.
 * It also stores caret state per commit key so that it can restore the position later. A selection
 * in the table becomes a revision filter on the shared FilterSelection, and changes to that filter
 * set which table items are visible. Hover tips and context menus find the line under the pointer
 * or selection through the group item.
 */
package bravarix;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameView extends ChangeSet<BlameLine> {

  private static final Logger log = LoggerFactory.getLogger("bravarix.blame");

  /**
   * Read once when the class loads; when false, fillHover adds nothing to the tip.
   */
  private static final boolean tooltipEnabled = Settings.getBoolean("blame.tooltipEnabled", true);
  /**
   * Passed to HoverTip as its maximum width.
   */
  private static final int maxToolTipWidth = Settings.getInt("blame.maxToolTipWidth", 10, 1000, 400);

  private final FilterSelection source;
  private final BlameLabelProvider labelProvider;
  private final BlameColorProvider colorProvider;
  final BlameColors colors;
  /**
   * Caret states keyed by commit id; setModel saves one when leaving a commit and removes one when
   * it is restored.
   */
  private final Map savedHunks = new HashMap();
  private final HoverTip hoverTip;

  /**
   * One BlameLine per row data entry, rebuilt by bindRows and scanned when the filter changes.
   */
  private List lines = new ArrayList();
  BlameTableBase table;

  /**
   * Commit id of the bound model's selection; setModel compares it to detect a switch of commit.
   */
  @Nullable
  private KeyedValue currentKey;

  /**
   * Last bound line list, compared by identity in setModel.
   */
  @Nullable
  private List modelLines;

  /**
   * Last row data list; together with labels it is compared by identity to choose the data-only
   * update.
   */
  @Nullable
  private List modelDatas;

  @Nullable
  private BlameLabels labels;

  /**
   * Stamp of the labels at the last setModel call; a different stamp with the same objects
   * triggers only a restyle.
   */
  private long dataVersion;

  @Nullable
  private SyntaxSettings syntaxSettings;


  public static BlameView create(Composite parent, BlameColors colors, FilterSelection source, Context context, PanelColors panelColors) {
    return new BlameView(parent, colors, source, context, panelColors);
  }

  @NotNull
  public static Set collectRevisions(@NotNull Collection items) {
    Set list = new HashSet();
    for (Object _item : items) {
      BlameLine item = (BlameLine) _item;
      BlameInfo info = item.getInfo();
      LineRevision rev = info.getRevision();
      if (rev != null) {
        list.add(rev);
      }
    }
    return list;
  }

  private BlameView(final Composite parent, final BlameColors colors, final FilterSelection source, final Context context, PanelColors panelColors) {
    super(parent.getDisplay());
    this.source = source;
    this.labelProvider = new BlameLabelProvider(parent, colors);
    this.colors = colors;
    this.colorProvider = new BlameColorProvider(this, labelProvider);

    initLayout(parent, labelProvider, panelColors);

    final GroupItem group = getGroupItem();
    ToggleArea area = (ToggleArea) Assertions.notNull(group.getToggle());
    area.addListener(SWT.MouseDown, e -> {
      // Maps the click's y on the toggle strip proportionally to an item index; for example, y 50
      // on a 200-pixel strip with 400 items reveals item 100. Math.max keeps a zero-height strip
      // from dividing by zero.
      BlameLine select = (BlameLine) group.itemAt(e.y * group.getItemCount() / Math.max(1, area.getSize().y));
      if (select != null) {
        group.revealItem(select, true);
        group.redrawText();
      }
    });

    hoverTip = new HoverTip(this.table, maxToolTipWidth);
    // Resolves the row under the pointer; with no row there, the tip content is left unchanged.
    hoverTip.setProvider(point -> {
      Integer index = group.getLineIndexAt(point.y);
      if (index == null) return;
      BlameLine row = (BlameLine) group.itemAt(index);
      if (row == null) return;
      RichTextBuilder text = new RichTextBuilder();
      fillHover(row, text, context);
      hoverTip.setContent(text);
    });
    hoverTip.setDelay(10000);

    // Keeps visible only the lines whose revision is in the current filter; with no filter, the
    // visible list is empty.
    source.addChangeListener(changed -> {
      RevisionSet filter = source.getCurrent();
      List list = new ArrayList();
      if (filter != null) {
        Set revs = filter.getItems();
        for (BlameLine line : (List<BlameLine>) lines) {
          BlameInfo info = line.getInfo();
          LineRevision rev = info.getRevision();
          if (revs.contains(rev)) {
            list.add(line);
          }
        }
      }
      table.setVisibleItems(list);
    });
  }

  @Override
  @NotNull
  protected ContentWidget createView(@NotNull Composite parent, @NotNull GroupItem group) {
    table = new BlameTable(this, parent, group);
    // Each table selection change pushes a filter of the selected lines' revisions to the shared
    // source, or null when nothing is selected.
    table.addChangeListener(changed -> source.setSelection(toFilter(getSelectedLines())));
    return this.table;
  }

  @Override
  protected boolean isChanged(@NotNull BlameLine line) {
    BlameInfo info = line.getInfo();
    // A line counts as changed when it has any match type or is modified.
    return info.getMatchType() != null || info.isModified();
  }


  public void setHyperlinkHandler(HyperlinkHandler handler) {
    table.setHyperlinkHandler(handler);
  }

  public void attachMenu(ContextMenuBuilder filler) {
    // A null filler leaves the table without a menu.
    if (filler == null) return;
    Menu _menu = new Menu(table);
    table.setMenu(_menu);
    _menu.addMenuListener(new BlameMenuListener(this, _menu, filler));
  }

  public void setContextMenu(final ContextMenuBuilder filler) {
    final GroupItem group = getGroupItem();
    group.addMenuContributor(AbstractCopyMenuContributor.forEditor(group));
    if (filler == null) {
      return;
    }
    // With no text selection, the menu acts on the line at the click index; otherwise it acts on
    // every line from the selection start's line to its end's line, skipping indexes with no item.
    // When no lines are found, nothing is added.
    group.addMenuContributor((index, ignored, builder) -> {
      Point selection = group.getTextWidget().getSelection();
      List lines;
      if (selection.x == selection.y) {
        lines = new ArrayList(1);
        BlameLine line = (BlameLine) group.itemAt(index);
        if (line != null) {
          lines.add(line);
        }
      } else {
        int first = group.getTextWidget().getLineAtOffset(selection.x);
        int last = group.getTextWidget().getLineAtOffset(selection.y);
        lines = new ArrayList(last - first + 1);
        for (int i = first; i <= last; i++) {
          BlameLine line = (BlameLine) group.itemAt(i);
          if (line != null) {
            lines.add(line);
          }
        }
      }
      if (lines.isEmpty()) {
        return;
      }
      filler.fillMenu(builder, lines);
    });
  }

  public void setColumnsVisible(boolean visible) {
    // Showing the columns passes FALSE as the table flag and hiding them passes null; row styles
    // are reapplied afterwards.
    table.setFlag(visible ? Boolean.FALSE : null);
    GroupItem group = getGroupItem();
    setRowStyles(lines, colorProvider);
  }

  // the main window's line numbers option
  @Override
  public void setEnabled(boolean enabled) {
    setColumnsVisible(enabled);
  }

  /**
   * Used after data or flag changes: refreshes the group, reapplies row styles from the current
   * lines and updates the layout.
   */
  public void refreshView() {
    GroupItem group = getGroupItem();
    group.refresh(false);
    setRowStyles(lines, colorProvider);
    updateLayout();
  }

  public void setModel(BlameModel2 model) {
    // Before switching, the current caret state is stored under the current commit key, but only
    // when rows are shown.
    if (isSaveable() && currentKey != null) {
      ViewportInfo state = getGroupItem().createCaretState();
      savedHunks.put(currentKey, state);
    }

    List lines = model.getLineOrigins();
    BlameRequest previousKey = model.getLastBlamePosition();
    List datas = model.getBlameRows();
    BlameLabels labels = model.getBlameLineMatches();
    Integer currentLine = model.getBlameSelection().getLineIndex();

    // A different commit id or a new line list object means a full rebind. The same lines with new
    // data or label objects means an in-place data swap. Only a changed label stamp means a
    // restyle.
    if (!Objects.equals(model.getBlameSelection().getCommitId(), currentKey) || lines != modelLines) {
      log.info("Updating blame view from model (lines changed)");
      if (lines != null && datas != null && labels != null) {
        boolean saveable = isSaveable();
        setBusy(true);
        final BlameRequest position = model.getBlamePosition();
        // Syntax is looked up by the blamed file's name only when both the settings and a position
        // are present.
        syntax = syntaxSettings != null && position != null ? syntaxSettings.getSyntax(position.getRevision().getTarget().getName()) : null;
        bindRows(lines, datas, labels);
        // Restores the caret state saved for the previous position, but only when the model does
        // not name a line to go to.
        if (previousKey != null) {
          ViewportInfo state = (ViewportInfo) savedHunks.remove(previousKey.getCommitId());
          if (currentLine == null) { // restore only when not navigating to specific line
            if (state != null) {
              getGroupItem().applyCaretState(state, true);
            }
          }
        }
        // saveable was read before binding, so recalculation happens only when the view was empty
        // before this model.
        if (!saveable) {
          table.recalculate();
        }
        currentKey = model.getBlameSelection().getCommitId();
        modelLines = lines;
      } else {
        // Missing lines, data or labels clear the view and forget the line list, so the next
        // complete model causes a full rebind.
        setBusy(false);
        bindRows(new ArrayList(), new ArrayList(), BlameLabels.empty());
        modelLines = null;
      }
    } else if (modelDatas != datas || this.labels != labels) {
      log.info("Updating blame view from model (datas changed)");
      // Both values must be non-null here, and setDatas throws if the row count differs from the
      // shown line count.
      setDatas((List) Assertions.notNull(datas), (BlameLabels) Assertions.notNull(labels));
    } else if (labels != null && dataVersion != labels.getStamp()) {
      log.info("Updating blame view from model (data version changed)");
      refreshView();
    }

    // Scrolls only when the model names a line other than the current one.
    if (currentLine != null && currentLine != getCurrentLine()) {
      scrollToLine(currentLine);
    }

    // Recorded on every call, including the clear path, so the next call compares against this
    // model.
    modelDatas = datas;
    this.labels = labels;
    this.dataVersion = labels != null ? labels.getStamp() : 0;
  }

  private boolean isSaveable() {
    return getLineCount() > 0;
  }

  public void setTooltipEnabled(boolean enabled) {
    hoverTip.setEnabled(enabled);
  }

  @NotNull
  public GroupItem getLineSource() {
    return getGroupItem();
  }

  @NotNull
  public Display getCopySource() {
    return getControl().getDisplay();
  }

  public void addLineListener(@NotNull LineListener listener) {
    // Registers on the text widget's caret, so the listener fires on caret moves rather than on
    // table selection.
    getGroupItem().getTextWidget().addCaretListener(e -> {
      int index = getCurrentLine();
      listener.lineSelected(getLineAt(index), index, getGroupItem().createCaretState());
    });
  }

  public boolean isValidSelection() {
    // False when the caret line is past the last row or has no BlameLine.
    return getSelectionIndex() < getLineCount() && getLineAt(getSelectionIndex()) != null;
  }

  public int getSelectionIndex() {
    return getCurrentLine();
  }

  public int getHunkCount() {
    return getLineCount();
  }

  /**
   * @return the line of the blamed file that the view's line shows
   */
  public int lineOfRevision(int index) {
    BlameLine line = getLineAt(index);
    // Falls back to the view index itself when no line is bound there.
    return line != null ? line.getIndex() : index;
  }

  public void setSyntaxSettings(@Nullable SyntaxSettings syntaxSettings) {
    this.syntaxSettings = syntaxSettings;
  }

  public void setShowModified(boolean showModified) {
    // The refresh reapplies the row styles, so the changed highlight rule takes effect at once.
    labelProvider.showModified = showModified;
    refreshView();
  }

  @Nullable
  public List getVisibleLines() {
    GroupItem group = getGroupItem();
    Point selection = group.getTextWidget().getSelection();
    int first = group.getTextWidget().getLineAtOffset(selection.x);
    int last = group.getTextWidget().getLineAtOffset(selection.y);
    List list = new ArrayList();
    for (int i = first; i <= last; i++) {
      BlameLine line = (BlameLine) group.itemAt(i);
      if (line == null) {
        return null;
      }
      list.add(line);
    }
    return list;
  }

  private Set getSelectedLines() {
    return table.getSelectedItems();
  }

  private void bindRows(List rowItems, List datas, BlameLabels labels) {
    // Creates a BlameLine for each data entry, with its index equal to its position, then binds
    // the lines to the row items and pushes data and labels to the table before styling.
    lines = new ArrayList();
    for (int k = 0; k < datas.size(); k++) {
      BlameInfo info = (BlameInfo) datas.get(k);
      BlameLine line = new BlameLine(k);
      line.setInfo(info);
      lines.add(line);
    }
    GroupItem group = getGroupItem();
    bindLines(rowItems, lines);
    table.setData(datas, labels);
    setRowStyles(lines, colorProvider);
    updateLayout();
  }

  private void setDatas(@NotNull List datas, @NotNull BlameLabels labels) {
    // Reuses the existing BlameLine objects and replaces only their info; the data size must equal
    // the shown line count, or MissingMappingException carries the data size, line list size and
    // count.
    int count = getLineCount();
    if (datas.size() != count) {
      throw new MissingMappingException((datas.size() + ";" + lines.size() + ";" + count));
    }
    for (int k = 0; k < count; k++) {
      BlameLine line = (BlameLine) getLineAt(k);
      BlameInfo info = (BlameInfo) datas.get(k);
      line.setInfo(info);
    }
    table.setData(datas, labels);
    refreshView();
    setRowStyles(lines, colorProvider);
    updateLayout();
  }

  private void fillHover(BlameLine rev, CellRenderer2 text, Context context) {
    DateFormat format = context.getSettings().getDateFormat();
    BlameInfo info = rev.getInfo();
    LineRevision lineRev = (info != null) ? info.getRevision() : null;
    BlameCommit commit = (lineRev != null) ? lineRev.getCommit() : null;
    BlameCommit source = (lineRev != null) ? lineRev.getSourceCommit() : null;
    // No tip is built for lines that lack either a commit or a source commit.
    if (commit == null || source == null) {
      return;
    }
    if (!tooltipEnabled) {
      return;
    }

    // The header is the short source commit id in bold, then the author date and author name when
    // present, each after a dash separator.
    CommitInfo sourceInfo = source.getInfo();
    text.setBold(true);
    text.append(ShortIds.shortId(sourceInfo.getId()));
    text.setBold(false);
    Date date = sourceInfo.getAuthorDate();
    if (date != null) {
      text.append(" - ");
      text.append(format.format(date));
    }
    String authorDisplayName = CommitInfo.getAuthorDisplayName(sourceInfo);
    if (authorDisplayName != null) {
      text.append(" - ");
      text.append(authorDisplayName);
    }
    text.appendNewlines(2);

    BlameCommit currentCommit = rev.getInfo().getCommit();
    KeyedValue srcPath = commit.getPath();
    KeyedValue path = lineRev.getPath();

    // Shows the file path when the line revision's path targets a different file than the current
    // commit's path.
    if (path != null && !Objects.equals(path.getTarget(), currentCommit.getPath().getTarget())) {
      text.append("File path: ");
      text.setBold(true);
      text.append(path.getTarget().getRelativeString());
      text.setBold(false);
      text.appendNewlines(2);
    }

    // A commit path that differs from the line revision path marks the line as merged through that
    // commit, which is described like the header.
    if (!Objects.equals(srcPath, path)) {
      CommitInfo element = commit.getInfo();
      text.setBold(true);
      text.append("(M)");
      text.setBold(false);
      text.append(" merged through ");
      text.setBold(true);
      text.append(ShortIds.shortId(element.getId()));
      text.setBold(false);
      Date date2 = element.getAuthorDate();
      if (date2 != null) {
        text.append(" - ");
        text.append(format.format(date2));
      }
      String display = CommitInfo.getAuthorDisplayName(element);
      if (display != null) {
        text.append(" - ");
        text.append(display);
      }
      text.appendNewlines(2);
    }

    if (lineRev.isReplacing()) {
      LineRevision replaced = lineRev.getReplacedRevision();
      BlameCommit replacedCommit = (replaced != null) ? replaced.getCommit() : null;
      if (replacedCommit != null) {
        text.setBold(true);
        text.append("(~)");
        text.setBold(false);
        text.append(" line replaces an older line at " + ShortIds.shortId(replacedCommit.getPath().getKey()) + ".");
        text.appendNewlines(2);
      }
    }

    // The added marker appears only when there is no replaced commit, so it never appears together
    // with the replacement note.
    if (info.isAddedLine()) {
      LineRevision replaced = lineRev.getReplacedRevision();
      BlameCommit replacedCommit = (replaced != null) ? replaced.getCommit() : null;
      if (replacedCommit == null) {
        text.setBold(true);
        text.append("(+)");
        text.setBold(false);
        text.append(" line has been added (and is not replacing another line)");
        text.appendNewlines(2);
      }
    }

    // Ends with the shortened source commit message, skipped when it trims to nothing.
    String message = StringUtil.trimToNull(CommitMessages.shortenMedium(sourceInfo.getMessage()));
    if (message != null) {
      text.append(StringUtil.normalizeNewlines(message));
    }
  }

  /**
   * Called on each caret move with the line at the caret (null when there is none), its index and
   * the current caret state.
   */
  public interface LineListener {
    void lineSelected(@Nullable BlameLine line, int index, @NotNull ViewportInfo state);
  }

  @Nullable
  private static RevisionSet toFilter(Set lines) {
    // A null or empty selection yields a null filter.
    if (lines == null || lines.isEmpty()) return null;
    Set revisions = BlameView.collectRevisions(lines);
    RevisionSet filter = RevisionSet.of(revisions);
    return filter;
  }


}
