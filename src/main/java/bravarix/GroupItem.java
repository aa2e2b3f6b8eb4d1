/*
 * A line-oriented text editor panel built on an SWT StyledText that keeps a parallel list of
 * per-line item objects, one entry per widget line. setLines is the main entry point: it builds
 * the widget text from lines and items, checks that the line counts agree, reapplies highlighting
 * and the line decorator, bumps the version and then notifies lines-changed listeners and change
 * callbacks. Widget events for resize, focus, caret moves and word movement are routed back into
 * the panel, which updates line backgrounds, the margin, the scroll bars and the scroll and view
 * listeners. Line edits go through replaceLines, insertLines and deleteLines, which keep the
 * widget's line delimiter consistent.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.app.gui.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GroupItem extends AbstractMarginPanel implements ItemModel {
  /**
   * Read once when the class is loaded, from a boolean property that defaults to true; changing
   * the property later does not change this constant.
   */
  public static final boolean syntaxHighlighting = new @QPropDescB(key = "textEditors.syntaxHighlighting", def = true, desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") SyntaxHighlightingProp().getValue();

  /**
   * Letters, digits and underscore count as word characters; the word-movement adjusters below use
   * this to find word boundaries.
   */
  public static boolean isWordChar(final char c) {
    return c == '_' || Character.isLetterOrDigit(c);
  }

  /**
   * The supplier is asked again on every menu request, so contributors added after attaching are
   * included; a null contributor suppresses the menu.
   */
  public static void attachMenu(final StyledText styledText, final Supplier<MenuContributor2> mouseMenuContributorSupplier) {
    styledText.addListener(SWT.MenuDetect, e -> {
      final MenuContributor2 menuContributor = mouseMenuContributorSupplier.get();
      if (menuContributor == null) {
        return;
      }

      // Event coordinates arrive in display space and are converted to widget-relative coordinates
      // before lines and offsets are looked up.
      final Point point = styledText.toControl(e.x, e.y);

      final int caretLine;
      final int caretOffset;
      // A detail of 0 is SWT.MENU_MOUSE, so this branch places the caret from the mouse position;
      // the other branch is keyboard-triggered and keeps the current caret.
      if (e.detail == SWT.MENU_MOUSE) {
        caretLine = styledText.getLineIndex(point.y);
        int offset = styledText.getOffsetAtPoint(point);
        // getOffsetAtPoint returns a negative value when the point is not over a character, for
        // example past the end of a line. The offset then falls back to the line start, or to the
        // line end when the click lies right of the last character: line "abc" starting at 10
        // gives 13.
        if (offset < 0) {
          offset = styledText.getOffsetAtLine(caretLine);
          final int charCount = styledText.getLine(caretLine).length();
          final Point maxLocation = styledText.getLocationAtOffset(offset + charCount);
          if (point.x > maxLocation.x) {
            offset += charCount;
          }
        }
        caretOffset = offset;

        final Point selection = styledText.getSelection();
        // The caret moves only when the click lies outside the current selection, so
        // right-clicking inside a selection keeps it for the menu actions.
        if (caretOffset < selection.x || caretOffset > selection.y) {
          styledText.setCaretOffset(caretOffset);
        }
      } else {
        caretOffset = styledText.getCaretOffset();
        caretLine = styledText.getLineAtOffset(caretOffset);

        final ViewportInfo range = ScaleUtil.getVisibleLines(styledText);
        // Only when the caret line is on screen is the menu anchored just below the caret;
        // otherwise the event's own position is kept.
        if (caretLine >= range.startLine && caretLine <= range.endLine) {
          // Show menu below the caret
          final Point location = styledText.getLocationAtOffset(caretOffset);
          location.y += styledText.getLineHeight(caretOffset);
          final Point displayPoint = styledText.toDisplay(location);
          e.x = displayPoint.x;
          e.y = displayPoint.y;
        }
      }

      // A negative caret offset is passed to the contributors as null, and a non-negative one as
      // its value.
      PopupMenus.showFilledPopupAt((menu -> menuContributor.createMenuItems(caretLine, caretOffset >= 0 ? caretOffset : null, menu)), e.x, e.y, styledText);
    });
  }

  /**
   * Holds one entry per widget line, in line order, and null means the line has no item. It starts
   * with one null because an empty widget still has one line; refresh asserts the two counts are
   * equal.
   */
  final List<Object> items = new ArrayList<>();
  private final List<LinesChangedListener> linesChangedListeners = new ArrayList<LinesChangedListener>();
  private final List<ItemModelListener> viewListeners = new ArrayList<ItemModelListener>();
  final List<ChangeListener5> extraListeners = new ArrayList<ChangeListener5>();
  private final List<ScrollObserver> scrollListeners = new ArrayList<ScrollObserver>();
  final List<CaretMovedListener> caretListeners = new ArrayList<CaretMovedListener>();
  /**
   * Each callback's stop() runs at the end of every setLines, after listeners have been told about
   * the new lines.
   */
  final List<StartStopListener> changeCallbacks = new ArrayList<StartStopListener>(1);
  private final ScrollTracker helper;
  private final List<MenuContributor2> menuContributors = new ArrayList<MenuContributor2>(5);
  private final EditorSettings styleSettings;
  private final PanelColors palette;
  private final boolean horizontalScroll;
  private final boolean wrapping;
  /**
   * Assigned last in the constructor, so nothing that runs earlier in construction may use it.
   */
  final LineTextStore lineText;
  /**
   * Has no field initializer, so a value assigned in createMainControl while the superclass
   * constructor runs is not overwritten afterwards; the same holds for scrollSync.
   */
  SpacedStyledText textWidget;
  private ScrollSync scrollSync;
  TextModel colors2;
  @Nullable
  LineHighlights highlightBinding;
  /**
   * Guarded by the instance monitor through the synchronized getter and incrementVersion; it rises
   * by one after each setLines.
   */
  private long version;
  private int lineSpacing;
  /**
   * Cleared while setLines replaces the widget text and restored in a finally block, so it is true
   * again even when the line-count check throws.
   */
  boolean notifying = true;
  private String title = "";
  private boolean enabled = true;
  /**
   * The widget is editable only in CHARACTERS mode, and NONE selects the disabled background
   * colours.
   */
  SelectionMode editMode = SelectionMode.CHARACTERS;
  private boolean editable = true;
  private boolean active = true;
  /**
   * Set by saveCaret and consumed once by restoreCaret, which clears it again.
   */
  private ViewportInfo savedCaret;
  @Nullable
  private SessionCallback lineDecorator;
  boolean focused;
  /**
   * Records whether the last setLines input carried its own line breaks.
   */
  boolean delimited;
  private int caretLine;
  /**
   * Whitespace symbols StyledTextRenderer draws: 0 none, 1 line ends and tabs, 2 all.
   */
  int whitespaceMode;

  /**
   * Uses horizontal scrolling, multi-line mode and borders.
   */
  protected GroupItem(@NotNull final Composite parent, @NotNull final TextModel colors, @NotNull final EditorSettings styleSettings, @NotNull final PanelColors palette) {
    this(parent, colors, styleSettings, palette, true, true, true);
  }

  protected GroupItem(@NotNull final Composite parent, @NotNull final TextModel textModel, @NotNull final EditorSettings styleSettings, @NotNull final PanelColors palette, final boolean horizontal, final boolean multiLine, final boolean withBorders) {
    super(parent, palette, withBorders);

    this.colors2 = textModel;
    this.styleSettings = styleSettings;
    this.palette = palette;
    horizontalScroll = horizontal;
    wrapping = multiLine;
    initControls();

    // Matches the single empty line the new widget starts with, so the items-to-lines invariant
    // holds from the start.
    items.add(null);

    StyledTextRenderer.install(this, palette);

    // A single listener handles all the widget events below and dispatches on the event type.
    final Listener listener = e -> {
      switch (e.type) {
        // After a resize the content and section sizes and the toggle's visible line range depend
        // on the new client area, so all of them are recomputed.
        case SWT.Resize:
          redrawText();
          updateHorizontalScroll();
          updateVerticalScroll();
          updateScrollBars();
          break;

        // On dispose the text model is released, and the current decorator gets the same onStart
        // call that applyLineDecorator makes before replacing it.
        case SWT.Dispose:
          if (lineDecorator != null) {
            lineDecorator.detach();
          }
          colors2.onDispose();
          break;

        // A focus change repaints only the caret line, since that line's background depends on
        // whether the widget has focus.
        case SWT.FocusIn:
        case SWT.FocusOut:
          updateLineBackground(getCaretLine(), true, e.type == SWT.FocusIn);
          break;

        // The handler may rewrite event.end to move the target position of the word movement.
        case ST.WordNext: // word-next movement
          adjustForInsertion(e);
          break;

        case ST.WordPrevious: // word-previous movement
          paintBorders(e);
          break;

        default:
          break;
      }
    };

    textWidget.addListener(SWT.Resize, listener);
    textWidget.addListener(SWT.FocusIn, listener);
    textWidget.addListener(SWT.FocusOut, listener);
    textWidget.addListener(SWT.Dispose, listener);
    textWidget.addListener(ST.WordPrevious, listener);
    textWidget.addListener(ST.WordNext, listener);

    // Reset at the end of every setLines.
    helper = new ScrollTracker(this, textWidget);

    if (horizontal) {
      // Horizontal scrolling repaints the whole client area; the false argument means child
      // controls are not redrawn.
      textWidget.getHorizontalBar().addListener(SWT.Selection, e -> {
        final Rectangle clientArea = textWidget.getClientArea();
        textWidget.redraw(0, 0, clientArea.width, clientArea.height, false);
      });
    }
    textWidget.setForeground(palette.getForeground());

    final ContentWidget itemCreator = getContent();
    itemCreator.setForeground(colors2.getMarginForeground());
    itemCreator.setBackground(colors2.getMarginBackground());

    // The same redraw listener is subscribed to scroll, line and view changes so the renderer
    // repaints after any of them.
    final StyledTextRedrawListener redrawListener = new StyledTextRedrawListener(this);
    addScrollListener(redrawListener);
    addLinesChangedListener(redrawListener);
    addViewListener(redrawListener);
    addScrollListener(item -> updateScrollBars());

    addTextChangeHandler();
    // Scroll changes reported by scrollSync, for example from the scroll bar, reach the scroll
    // listeners through notifyScrolled.
    scrollSync.addScrollListener(this::notifyScrolled);

    installContextMenu();
    installRedrawHandlers();
    // lineText is final and wraps the widget, so it can only be built once the widget exists.
    lineText = new StyledTextViewer(this, textWidget);
  }

  @NotNull
  @Override
  protected final Control createMainControl(@NotNull final Composite parent) {
    // A vertical bar appears only in multi-line mode, and a horizontal bar only when horizontal
    // scrolling was requested.
    textWidget = new SpacedStyledText(parent, (wrapping ? SWT.V_SCROLL : SWT.NONE) | (horizontalScroll ? SWT.H_SCROLL : SWT.NONE));
    StyleSetup.apply(textWidget);

    ControlFactory.addKeyBindings(textWidget);

    // Created together with the widget because the constructor attaches a scroll listener to it
    // right after the superclass constructor returns.
    scrollSync = new ScrollSync(textWidget);

    textWidget.addListener(SWT.Traverse, event -> {
      // A read-only text lets Tab move the focus as usual.
      if (!textWidget.getEditable()) {
        return;
      }

      // Tab without Ctrl, Alt or Command does not move the focus out of an editable text
      if ((event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (event.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0) {
        event.doit = false;
      }
    });

    TextAction.registerAll(textWidget, styleSettings);

    ThemeHelper.setSkinClass("own", textWidget);
    return textWidget;
  }

  @Override
  @Nullable
  public final Object itemAt(final int index) {
    // An index out of range gives null, the same result as a line that has no item.
    return index >= 0 && index < items.size() ? items.get(index) : null;
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  /**
   * Synchronized so a reader on another thread sees the latest increment.
   */
  public final synchronized long getVersion() {
    return version;
  }

  @Override
  public final void setContentVisible(final boolean visible) {
    // Nothing changes when the value is the same. Otherwise the panel content becomes visible only
    // while the panel is both enabled and active.
    if (visible == active) {
      return;
    }
    active = visible;
    updateEnabled();
  }

  public final LineTextStore getLineText() {
    return lineText;
  }

  public final void requestFocus() {
    textWidget.setFocus();
  }

  public final void setFont(@Nullable final Font font) {
    // Redraw stays off while the font changes and the decorator reacts, so the widget repaints
    // once; the margin is recalculated afterwards because line heights may have changed.
    textWidget.setRedraw(false);
    textWidget.setFont(font);
    if (lineDecorator != null) {
      lineDecorator.refresh();
    }
    textWidget.setRedraw(true);

    // the margin's content is as high as the text, which the new line heights change
    updateHorizontalScroll();
    refreshMargin();
  }

  @NotNull
  public final Font getFont() {
    final Font font = textWidget.getFont();
    if (font == null) {
      // Throws IllegalStateException when the widget has no font, so callers never receive null.
      failNull(13);
    }
    return font;
  }

  public final void refresh(final boolean fromEvent) {
    if (textWidget.isDisposed()) {
      return;
    }

    final int itemCount = items.size();
    // Each widget line must have exactly one item before line colours are recomputed by index.
    Assertions.assertEquals(itemCount, textWidget.getLineCount());
    for (int i = 0; i < itemCount; i++) {
      updateLineColor(i);
    }

    redrawText();

    updateHorizontalScroll();

    notifyViewListeners(fromEvent);
  }

  /**
   * Clears the highlighting and applies it again over the current text; nothing happens when
   * setLines was given no matcher.
   */
  public void computePreferredSize() {
    if (highlightBinding == null) {
      return;
    }
    highlightBinding.reparse(lineText);
  }

  @NotNull
  public final Collection<Object> getVisibleItems() {
    final int first = Math.max(textWidget.getTopIndex() - 1, 0);
    final int clientHeight = textWidget.getClientArea().height;
    final int lastVisible = textWidget.getLineIndex(clientHeight);
    final int size = lastVisible - first + 1;
    if (size < 0) {
      return new ArrayList<Object>(0);
    }

    final List<Object> result = new ArrayList<Object>(size);

    for (int i = first; i <= lastVisible; i++) {
      final Object item = items.get(i);
      if (item != null) {
        result.add(item);
      }
    }

    if (result == null) {
      failNull(15);
    }
    return result;
  }

  public final void setEditMode(@NotNull final SelectionMode mode) {
    if (mode == null) {
      failNull(16);
    }
    if (editMode == mode) {
      return;
    }
    editMode = mode;
    // Editability combines three flags: enabled, CHARACTERS mode and the editable field.
    textWidget.setEditable(enabled && editMode == SelectionMode.CHARACTERS && editable);
    updateBackground();
  }

  public final boolean isEditorEnabled() {
    return enabled;
  }

  public final void setEditorEnabled(final boolean value) {
    if (enabled == value) {
      return;
    }
    enabled = value;

    textWidget.setEnabled(enabled);
    textWidget.setEditable(enabled && editMode == SelectionMode.CHARACTERS && editable);

    // Any mode other than NONE, together with enabled, selects the active background; line colours
    // are then recomputed because they depend on the same state.
    final Color background = colors2.getBackground(enabled && editMode != SelectionMode.NONE);
    textWidget.setBackground(background);
    updateEnabled();

    updateAllLineColors();
  }

  public final boolean isEditable() {
    return editable;
  }

  @NotNull
  public final SpacedStyledText getTextWidget() {
    final SpacedStyledText widget = textWidget;
    if (widget == null) {
      failNull(17);
    }
    return widget;
  }

  public final void setTabWidth(final int tabWidth) {
    textWidget.setTabs(tabWidth);
  }

  public final void setLines(@NotNull final List<String> lines, final boolean withLineDelimiters, @NotNull final List<Object> items, @Nullable final SessionCallback decorator, @Nullable final FileTypeMatcher matcher) {
    if (lines == null) {
      failNull(18);
    }
    if (items == null) {
      failNull(19);
    }
    // Precondition: one item per input line, so the item list can replace the old one position by
    // position.
    Assertions.assertTrue(lines.size() == items.size());

    this.items.clear();
    this.items.addAll(items);

    final StringBuilder sb = new StringBuilder();
    // In delimited mode every line except the last must end with a line break and the last must
    // not, or an ActionException is thrown. Lines are appended with their own breaks, so ["a\r\n",
    // "b"] gives "a\r\nb".
    if (withLineDelimiters) {
      String newLineChars = "\n";
      for (int i = 0; i < lines.size(); i++) {
        final String line = lines.get(i);
        if (i < lines.size() - 1 != LineBreakUtil.endsWithLineBreak(line)) {
          throw new ActionException("Invalid line separator at line " + i + " from " + lines.size());
        }

        sb.append(line);

        // Only the first line's trailing break sets the widget delimiter; a single-line input
        // keeps "\n".
        if (i == 0) {
          final String chars = LineBreakUtil.getTrailingLineBreaks(line);
          if (chars.length() > 0) {
            newLineChars = chars;
          }
        }
      }
      ((LineDelimiterContent) textWidget.getContent()).setLineDelimiter(newLineChars);
    } else {
      // Otherwise breaks are stripped, the lines are asserted to be free of CR and LF, and they
      // are joined with the widget's current delimiter with nothing after the last line: ["a",
      // "b"] gives "a\nb".
      final String newLineChars = textWidget.getContent().getLineDelimiter();
      for (int i = 0; i < lines.size(); i++) {
        final String line = LineBreakUtil.stripTrailingLineBreaks(lines.get(i));
        checkNoNewlines(line);

        final boolean needSeparator;
        needSeparator = i < lines.size() - 1;

        sb.append(line);
        if (needSeparator) {
          sb.append(newLineChars);
        }
      }
    }
    delimited = withLineDelimiters;

    notifying = false;
    try {
      // Highlighting and per-line spacing are dropped before the text is replaced, so they are not
      // applied to line indexes of the old text.
      highlightBinding = null;
      textWidget.clearLineSpacing();

      textWidget.setText(sb.toString());
      final int newLineCount = textWidget.getLineCount();
      // Catches breaks inside a line: delimited input ["a\nb\n", "c"] passes the trailing-break
      // check but produces 3 widget lines instead of 2, so this throws.
      if (lines.size() != newLineCount) {
        throw new MissingMappingException("Different line count " + lines.size() + " vs. " + newLineCount);
      }

      highlightBinding = matcher != null && syntaxHighlighting ? new LineHighlights(matcher) : null;
      computePreferredSize();
      applyLineDecorator(decorator);
    } finally {
      notifying = true;
    }

    // Scroll tracking, version, scroll bars, listeners and callbacks are updated only after the
    // new text, highlighting and decorator are all in place.
    helper.reset();

    incrementVersion();

    updateScrollBars();

    notifyLinesChanged(new LinesChangedEvent(this, true));

    Assertions.assertTrue(getItemCount() == lines.size());
    for (final StartStopListener callback : changeCallbacks) {
      callback.stop();
    }
  }

  public final void centerOnLines(final int fromLine, final int toLine) {
    final int middle = (fromLine + toLine) / 2;
    final int middleOffset = textWidget.getOffsetAtLine(Math.min(textWidget.getLineCount() - 1, middle));
    textWidget.setCaretOffset(middleOffset);
  }

  public final void scrollLines(final int numLines) {
    final int lineIndex = textWidget.getTopIndex();
    textWidget.setTopIndex(lineIndex + numLines);
    // The sync is told the pixel the widget actually reached, which may differ from the requested
    // index near the ends of the text.
    scrollSync.scrollToPixel(getTopPixel());
    notifyScrolled();
  }

  public final void alignScrollWith(final int thisLine, final GroupItem other, final int otherLine) {
    // ourTop is thisLine's absolute pixel, its viewport-relative y plus the current top pixel.
    // Subtracting the other panel's viewport-relative y of otherLine puts both lines at the same
    // height: absolute 400 against 100 gives top pixel 300.
    final int ourLine = lineText.getOffsetAtLine(thisLine);
    final int ourTop = textWidget.getLocationAtOffset(ourLine).y + textWidget.getTopPixel();

    final int theirLine = other.lineText.getOffsetAtLine(otherLine);
    final int theirLoc = other.textWidget.getLocationAtOffset(theirLine).y;

    textWidget.setTopPixel(ourTop - theirLoc);
    notifyScrolled();
  }

  public final void refreshMargin() {
    final ContentWidget itemCreator = getContent();
    // View listeners are told whether the margin width changed; update() then paints the pending
    // redraw at once.
    itemCreator.recalculate();
    setContentWidth(itemCreator.getWidth());
    notifyViewListeners(itemCreator.isSizeChanged());
    itemCreator.redraw();

    itemCreator.setForeground(colors2.getMarginForeground());
    itemCreator.setBackground(colors2.getMarginBackground());

    itemCreator.update();
  }

  public int getLineSpacing() {
    return lineSpacing;
  }

  /**
   * Only stores the value and repaints; the widget's per-line spacing is managed by
   * applyLineDecorator.
   */
  public void setLineSpacing(final int lineSpacing) {
    if (this.lineSpacing == lineSpacing) {
      return;
    }
    this.lineSpacing = lineSpacing;
    redrawText();
  }

  public final void applyColors() {
    textWidget.setForeground(palette.getForeground());

    refreshMargin();
    updateBackground();

    redrawText();
  }

  public final void redrawText() {
    textWidget.redraw();
  }

  public final void setVerticalBarVisible(final boolean value) {
    final ScrollBar verticalBar = textWidget.getVerticalBar();
    verticalBar.setVisible(value);
  }

  public final int getFirstVisibleLine() {
    int scrollLine = textWidget.getTopIndex();
    // getLinePixel is relative to the top of the client area, so a positive value means the line
    // above is partly visible and is counted as the first line.
    if (textWidget.getLinePixel(scrollLine) > 0) {
      scrollLine--;
    }
    scrollLine = Math.max(0, scrollLine);
    return scrollLine;
  }

  public final int getLastVisibleLine() {
    final int clientHeight = textWidget.getClientArea().height;
    // The line under the last pixel row of the client area, so a partly visible bottom line is
    // included.
    return textWidget.getLineIndex(clientHeight - 1);
  }

  public final int getTopPixel() {
    return textWidget.getTopPixel();
  }

  public final int getCaretOffset() {
    return textWidget.getCaretOffset();
  }

  public final int getLinePixel(final int line) {
    return textWidget.getLinePixel(line);
  }

  public final int measureLine(final int line, final boolean full) {
    return textWidget.getLineHeightAt(line, full);
  }

  public final int getLineOffset(final int line, final boolean localToCurrent) {
    if (lineDecorator == null) {
      int offset = line > 0 ? line * measureLine(0, true) : 0;
      if (localToCurrent) {
        offset -= textWidget.getTopPixel();
      }
      return offset;
    }

    if (localToCurrent) {
      if (line >= textWidget.getLineCount()) {
        final int lastLineOffset = textWidget.getOffsetAtLine(textWidget.getLineCount() - 1);
        return textWidget.getLocationAtOffset(lastLineOffset).y + textWidget.getLineHeight(lastLineOffset);
      }
      return textWidget.getLocationAtOffset(textWidget.getOffsetAtLine(line)).y;
    }

    int offset = 0;
    for (int l = 0; l < line; l++) {
      offset += measureLine(l, true);
    }
    return offset;
  }

  public final void scrollTo(final int topPixel) {
    // Repaints and notifies only when the sync reports that the position actually changed.
    if (scrollSync.scrollToPixel(topPixel)) {
      getContent().redraw();
      updateScrollBars();
      notifyScrolled();
    }
  }

  @Nullable
  public final Integer getLineIndexAt(final int y) {
    final int itemCount = getItemCount();
    final int index = textWidget.getLineIndex(y);
    // A y below the last item's line gives null instead of an index.
    return index >= itemCount ? null : index;
  }

  public final int getLineStartOffset(final int line) {
    Assertions.assertTrue(line >= 0);
    final int lineCount = textWidget.getLineCount();
    // line may equal the line count, which maps to the end of the text, one past the last line's
    // start.
    Assertions.assertTrue(line <= lineCount);
    if (line == lineCount) {
      return textWidget.getCharCount();
    }
    return textWidget.getOffsetAtLine(line);
  }

  public final int getMaxScroll() {
    final SpacedStyledText textWidget = this.textWidget;
    // Never negative: text shorter than the client area cannot scroll.
    return Math.max(0, textWidget.getTotalHeight() - textWidget.getClientArea().height);
  }

  public final void addLinesChangedListener(@NotNull final LinesChangedListener listener) {
    if (listener == null) {
      failNull(20);
    }
    linesChangedListeners.add(listener);
  }

  public final void addViewListener(@NotNull final ItemModelListener listener) {
    if (listener == null) {
      failNull(21);
    }
    viewListeners.add(listener);
  }

  /**
   * Unlike view listeners, scroll and lines-changed listeners are iterated directly, so they must
   * not add listeners while being notified.
   */
  public final void addScrollListener(final ScrollObserver listener) {
    scrollListeners.add(listener);
  }

  public final void addExtraListener(final ChangeListener5 listener) {
    extraListeners.add(listener);
  }

  public void addFocusListener(final FocusListener focusListener) {
    textWidget.addFocusListener(focusListener);
  }

  @NotNull
  public final TextModel getColors() {
    final TextModel colors = colors2;
    if (colors == null) {
      failNull(22);
    }
    return colors;
  }

  public final boolean isPaintingDisabled() {
    return !notifying;
  }

  public final int getWhitespaceMode() {
    return whitespaceMode;
  }

  @Nullable
  public final LineColorProvider getLineColorProvider() {
    return highlightBinding;
  }

  @NotNull
  public final Rectangle getClientArea() {
    final Rectangle clientArea = textWidget.getClientArea();
    if (clientArea == null) {
      failNull(24);
    }
    return clientArea;
  }

  public final void addAnnotations(@Nullable final Iterable<Integer> lines, @Nullable final AnnotationOptions options) {
    // Annotations need the toggle area; without it the call does nothing. The item count tells it
    // how many lines there are.
    final ToggleArea toggle = getToggle();
    if (toggle == null) {
      return;
    }
    toggle.setAnnotations(items.size(), lines, options);
  }

  public final void setTitle(@NotNull final String title) {
    if (title == null) {
      failNull(25);
    }
    this.title = title;
  }

  /**
   * Replaces lines [startLine, endLine). An empty widget receives the joined lines at offset 0
   * whatever startLine is, an empty array deletes the range, and equal bounds insert before
   * startLine.
   */
  public final void replaceLines(final int startLine, final int endLine, @NotNull final String[] lines) {
    if (lines == null) {
      failNull(26);
    }

    if (textWidget.getCharCount() == 0) {
      if (lines.length != 0) {
        textWidget.replaceTextRange(0, 0, joinLines(lines));
      }
      return;
    }

    if (lines.length == 0) {
      deleteLines(textWidget, startLine, endLine);
      return;
    }

    if (startLine == endLine) {
      insertLines(startLine, lines);
      return;
    }

    final int startOffset = textWidget.getOffsetAtLine(startLine);
    final int endOffset;
    endOffset = textWidget.getOffsetAtLine(endLine - 1) + lineText.getLine(endLine - 1).length();

    textWidget.replaceTextRange(startOffset, endOffset - startOffset, joinLines(lines));
  }

  @NotNull
  public final String[] getLines(final int startLine, final int endLine) {
    Assertions.assertTrue(startLine >= 0);
    Assertions.assertTrue(endLine <= textWidget.getLineCount());
    Assertions.assertTrue(startLine <= endLine);

    // Copies lines [startLine, endLine) without delimiters; equal bounds give an empty array.
    final String[] lines = new String[endLine - startLine];
    for (int i = startLine; i < endLine; i++) {
      lines[i - startLine] = lineText.getLine(i);
    }

    if (lines == null) {
      failNull(27);
    }
    return lines;
  }

  public final void addMenuContributor(@NotNull final MenuContributor2 menuContributor) {
    if (menuContributor == null) {
      failNull(28);
    }
    menuContributors.add(menuContributor);
  }

  @NotNull
  public final String getText(final int offset, final int length) {
    Assertions.assertTrue(offset >= 0);
    Assertions.assertTrue(length >= 0);
    Assertions.assertTrue(offset + length <= textWidget.getCharCount());

    final String s = textWidget.getTextRange(offset, length);
    if (s == null) {
      failNull(29);
    }
    return s;
  }

  public final void replaceText(final int offset, final int length, @NotNull final String text) {
    if (text == null) {
      failNull(30);
    }
    Assertions.assertTrue(offset >= 0);
    Assertions.assertTrue(length >= 0);
    Assertions.assertTrue(offset + length <= textWidget.getCharCount());

    textWidget.replaceTextRange(offset, length, text);
  }

  public final int getCaretLine() {
    return textWidget.getLineAtOffset(textWidget.getCaretOffset());
  }

  protected final void setCaretOffset(final int offset) {
    textWidget.setCaretOffset(offset);
  }

  public final void revealItem(@NotNull final Object item, final boolean focus) {
    if (item == null) {
      failNull(31);
    }
    // Found by equals, first match; an item that is not present is ignored. The caret moves only
    // when focus is requested.
    final int index = items.indexOf(item);
    if (index < 0) {
      return;
    }
    final int offset = textWidget.getOffsetAtLine(index);
    clearRange(offset, offset);
    if (focus) {
      setCaretOffset(offset);
    }
  }

  public ViewportInfo createCaretState() {
    final int caretOffset = getCaretOffset();
    // Captures the top pixel, caret line, caret offset and selection range so applyCaretState can
    // restore the view later.
    return new ViewportInfo(getTopPixel(), lineText.getLineAtOffset(caretOffset), caretOffset, ScaleUtil.getSelectionRange(textWidget));
  }

  public final void saveCaret() {
    savedCaret = createCaretState();
  }

  public void applyCaretState(final ViewportInfo viewportInfo, final boolean focusControl) {
    // The first field is used as a pixel position for scrolling.
    scrollTo(viewportInfo.startLine);
    if (focusControl) {
      try {
        // The stored offset is clamped to the text length. If the widget still rejects it with
        // IllegalArgumentException, the caret goes to the start of the stored line or to the end
        // of the text.
        textWidget.setCaretOffset(Math.min(viewportInfo.lineCount, textWidget.getCharCount()));
      } catch (final IllegalArgumentException e) {
        final int offset = viewportInfo.endLine < textWidget.getLineCount() ? textWidget.getOffsetAtLine(viewportInfo.endLine) : textWidget.getCharCount();
        textWidget.setCaretOffset(offset);
      }
    }
  }

  public final boolean restoreCaret() {
    if (savedCaret == null) {
      return false;
    }
    applyCaretState(savedCaret, true);
    // The saved state is used only once; a second call returns false.
    savedCaret = null;
    return true;
  }

  public final void setCaretLine(final int line) {
    final int offset = textWidget.getOffsetAtLine(line);
    clearRange(offset, offset);
    setCaretOffset(offset);
  }

  protected final void editText(final int startOffset, final int length, final int change) {
    lineText.setSelection(startOffset, length, change);
  }

  public void setDecoration(final Action action) {
    KeyBindings.attachTo(action, textWidget);
  }

  @Nullable
  LineHighlights getHighlightBinding() {
    return highlightBinding;
  }

  public int getLineHeight() {
    return textWidget.getLineHeight();
  }

  public final String getLine(final int line) {
    final int lineCount = textWidget.getLineCount();
    // Out-of-range lines give an empty string instead of an exception; line content never includes
    // the delimiter.
    if (line >= 0 && line < lineCount) {
      return lineText.getLine(line);
    }
    return "";
  }

  public final String getLineDelimiter2(final int line) {
    return textWidget.getLineText(line);
  }

  @NotNull
  public final String readLine(final int line, @Nullable final boolean[] hasDelimiter) {
    // The flag is reset first, so it reads false for out-of-range lines and for the last line,
    // which never has a delimiter.
    if (hasDelimiter != null) {
      hasDelimiter[0] = false;
    }
    final int lineCount = textWidget.getLineCount();
    if (line < 0 || line >= lineCount) {
      return "";
    }

    if (line == lineCount - 1) {
      final String s = lineText.getLine(line);
      if (s == null) {
        failNull(32);
      }
      return s;
    }

    if (hasDelimiter != null) {
      final String terminator = textWidget.getLineText(line);
      hasDelimiter[0] = terminator.length() > 0;

      final String s = lineText.getLine(line) + terminator;
      if (s == null) {
        failNull(33);
      }
      return s;
    } else {
      // Without a flag array the text is read from this line's start to the next line's start,
      // which includes the delimiter.
      final int offset = textWidget.getOffsetAtLine(line);
      final int nextOffset = textWidget.getOffsetAtLine(line + 1);

      final String text = textWidget.getContent().getTextRange(offset, nextOffset - offset);
      if (text == null) {
        failNull(34);
      }
      return text;
    }
  }

  public boolean isFocused() {
    return focused;
  }

  public boolean hasFocus() {
    return textWidget.isFocusControl();
  }

  private void checkNoNewlines(final String text) {
    for (int i = 0, length = text.length(); i < length; i++) {
      final char c = text.charAt(i);
      Assertions.assertTrue(c != '\n' && c != '\r');
    }
  }

  /**
   * Runs for the 3010 movement. event.detail is the text's start offset in the document, and start
   * and end are absolute. With a word character before start, an end inside a word is pulled back
   * to that word's start: in "foo bar" from 3, end 5 becomes 4.
   */
  private void paintBorders(final Event event) {
    if (event.start == event.detail) {
      return;
    }

    final int relativeEnd = event.end - event.detail;
    // With a non-word character before start, end moves left over non-word characters; each
    // non-whitespace one pulls end to its offset, and a word character stops the scan.
    if (!isWordChar(event.text.charAt(event.start - 1 - event.detail))) {
      if (isWordChar(event.text.charAt(relativeEnd))) {
        // end is before word - do nothing
        return;
      }

      // Next characters might form a whitespace
      int index = relativeEnd;
      while (index > 0) {
        final char c = event.text.charAt(index - 1);
        if (isWordChar(c)) {
          // Do not intersect the word
          return;
        }
        if (!Character.isWhitespace(c)) {
          event.end = event.detail + index - 1;
        }
        index--;
      }

      // We reached start of text - forbid intersection
      event.end = event.detail;
    } else {
      // We are going to intersect

      if (!isWordChar(event.text.charAt(relativeEnd))) {
        return;
      }

      // Move end to leftmost word character
      int index = relativeEnd;
      while (index > 0 && isWordChar(event.text.charAt(index - 1))) {
        event.end--;
        index--;
      }
    }
  }

  /**
   * Runs for the 3009 movement; start equal to detail plus length means the caret is already at
   * the text end.
   */
  private void adjustForInsertion(final Event event) {
    final int length = event.text.length();
    if (event.start == event.detail + length) {
      return;
    }

    // From a non-word character, end jumps to the next word start: in "foo  bar" from 3, end
    // becomes 5. With no later word it goes to the text end.
    if (!isWordChar(event.text.charAt(event.start - event.detail))) {
      // End is after whitespace - try finding word
      int index = event.start - event.detail;
      while (index < length) {
        final char c = event.text.charAt(index);
        if (isWordChar(c)) {
          // Do not intersect the word
          event.end = event.detail + index;
          return;
        }
        index++;
      }

      // We reached end of text - forbid intersection
      event.end = event.detail + length;
    } else {
      // We are going to intersect

      final int relativeEnd = event.end - event.detail;
      // Inside a word, end is pushed to the word's end: in "foo bar" with end 5, it moves to 7.
      if (!isWordChar(event.text.charAt(relativeEnd - 1))) {
        return;
      }

      // Move end to last word character
      int index = relativeEnd;
      while (index < length && isWordChar(event.text.charAt(index))) {
        event.end++;
        index++;
      }
    }
  }

  /**
   * A change value of 0 is passed with the given range.
   */
  private void clearRange(final int offset, final int length) {
    editText(offset, length, 0);
  }

  private void updateBackground() {
    textWidget.setBackground(colors2.getBackground(enabled && editMode != SelectionMode.NONE));
    updateAllLineColors();
  }

  private void updateEnabled() {
    // The panel content is visible only while both enabled and active are true.
    super.setContentVisible(enabled && active);
  }

  final void updateScrollBars() {
    final int totalHeight = textWidget.getTotalHeight();
    final int height = textWidget.getClientArea().height;

    final ToggleArea toggle = getToggle();
    if (toggle == null) {
      return;
    }
    // When all text fits in the client area, the toggle gets the range (0, 0) instead of line
    // indexes.
    if (totalHeight <= height) {
      toggle.setVisibleRange(0, 0);
    } else {
      final int first = getFirstVisibleLine();
      final int last = getLastVisibleLine();
      toggle.setVisibleRange(first, last);
    }
  }

  private void addTextChangeHandler() {
    // Attached to the content rather than the widget, so every text change, programmatic or typed,
    // reaches the handler.
    final TextChangeHandler textChangedHandler = new TextChangeHandler(this);
    final StyledTextContent content = textWidget.getContent();
    content.addTextChangeListener(textChangedHandler);
  }

  private void installContextMenu() {
    // All contributors add to one menu in the order they were added; with none the supplier
    // returns null and no menu appears.
    attachMenu(textWidget, () -> {
      if (menuContributors.isEmpty()) {
        return null;
      }
      return (line, offset, menu) -> {
        for (final MenuContributor2 contributor : menuContributors) {
          contributor.createMenuItems(line, offset, menu);
        }
      };
    });
  }

  private void installRedrawHandlers() {
    final CaretListener listener = new CaretListener(this);

    // The same caret listener also runs on focus-in, so caret-dependent painting is refreshed when
    // the widget gains focus.
    textWidget.addListener(ST.CaretMoved, listener); // caret moved
    textWidget.addListener(SWT.FocusIn, listener);
  }

  final synchronized void incrementVersion() {
    version++;
  }

  final void updateCaretLine() {
    if (textWidget.isDisposed()) {
      return;
    }
    // The line the caret left loses the caret-line background.
    if (caretLine < textWidget.getLineCount()) {
      updateLineColor(caretLine);
    }
    caretLine = getCaretLine();
    updateLineColor(caretLine);
  }

  final void updateLineColor(final int line) {
    if (textWidget.isDisposed()) {
      return;
    }

    // The caret line gets the highlighted background, and its look depends on whether the widget
    // currently has focus.
    final int currentLine = textWidget.getLineAtOffset(textWidget.getCaretOffset());
    final boolean isCursorLine = line == currentLine;
    updateLineBackground(line, isCursorLine, textWidget.isFocusControl());
  }

  private void updateLineBackground(final int line, final boolean cursorLine, final boolean focused) {
    final TextModel colors = this.colors2;
    final Color lineColor = colors.getLineBackground(line, this, enabled && editMode != SelectionMode.NONE, cursorLine, focused);
    textWidget.setLineBackground(line, 1, lineColor);
  }

  final void updateAllLineColors() {
    for (int i = 0; i < textWidget.getLineCount(); i++) {
      updateLineColor(i);
    }
  }

  private void notifyLinesChanged(final LinesChangedEvent event) {
    for (final LinesChangedListener listener : linesChangedListeners) {
      listener.linesChanged(event);
    }
  }

  private void notifyViewListeners(final boolean fromEvent) {
    // Iterates over a copy, so a listener may add or remove view listeners during notification.
    for (final ItemModelListener itemModelListener : new ArrayList<ItemModelListener>(viewListeners)) {
      itemModelListener.onModelChanged(this, fromEvent);
    }
  }

  final void notifyScrolled() {
    for (final ScrollObserver listener : scrollListeners) {
      listener.scrolled(this);
    }
  }

  private void updateHorizontalScroll() {
    final int totalHeight = textWidget.getTotalHeight();
    final int clientHeight = textWidget.getClientArea().height;
    // The margin's content is as high as the text, at most as high as the client area.
    setSeparatorHeight(Math.min(totalHeight, clientHeight));
  }

  private void updateVerticalScroll() {
    setSectionHeight(textWidget.getClientArea().height);
  }

  private void applyLineDecorator(@Nullable final SessionCallback decorator) {
    // The outgoing decorator gets onStart before it is replaced, the same call made on dispose.
    if (lineDecorator != null) {
      lineDecorator.detach();
    }

    this.lineDecorator = decorator;
    if (decorator != null) {
      decorator.attach(textWidget, palette);
    }

    boolean hasSpacing = false;
    if (decorator != null) {
      for (int i = 0; i < textWidget.getLineCount(); i++) {
        // Each line gets the decorator's spacing or 0. If no line has any spacing, all spacing is
        // cleared, and the scroll bars are recomputed because line heights may have changed.
        final Integer lineSpacing = decorator.mapLine(i);
        if (lineSpacing != null) {
          textWidget.setLineSpacing(i, lineSpacing);
          hasSpacing = true;
        } else {
          textWidget.setLineSpacing(i, 0);
        }
      }
    }

    if (!hasSpacing) {
      textWidget.clearLineSpacing();
    }

    updateScrollBars();
  }

  private void insertLines(final int startLine, final String[] lines) {
    if (lines == null || lines.length == 0) {
      return;
    }

    final String lineDelimiter = textWidget.getContent().getLineDelimiter();

    if (startLine <= 0) {
      textWidget.replaceTextRange(0, 0, joinLinesWith(lines, lineDelimiter) + lineDelimiter);
    } else if (startLine >= textWidget.getLineCount()) {
      textWidget.replaceTextRange(textWidget.getCharCount(), 0, lineDelimiter + joinLinesWith(lines, lineDelimiter));
    } else {
      final int startOffset = textWidget.getOffsetAtLine(startLine);
      textWidget.replaceTextRange(startOffset, 0, joinLinesWith(lines, lineDelimiter) + lineDelimiter);
    }
  }

  private String joinLines(@NotNull final String[] lines) {
    if (lines == null) {
      failNull(36);
    }
    return joinLinesWith(lines, textWidget.getContent().getLineDelimiter());
  }

  /**
   * Puts the delimiter between lines and never after the last one; an empty array gives an empty
   * string.
   */
  private String joinLinesWith(@NotNull final String[] lines, final String delimiter) {
    if (lines == null) {
      failNull(37);
    }
    final StringBuilder sb = new StringBuilder();
    boolean firstLine = true;
    for (final String line : lines) {
      if (firstLine) {
        firstLine = false;
      } else {
        sb.append(delimiter);
      }
      sb.append(line);
    }
    return sb.toString();
  }

  /**
   * Deletes lines [startLine, endLine), clamped to the text. Removing every line leaves one empty
   * line, since no break is taken.
   */
  private static void deleteLines(@NotNull final StyledText styledText, final int startLine, final int endLine) {
    if (styledText == null) {
      failNull(38);
    }
    Assertions.assertTrue(startLine <= endLine);

    if (startLine == endLine) {
      return;
    }

    if (styledText.getCharCount() == 0) {
      return;
    }

    final int start = Math.max(0, startLine);
    final int end = Math.min(endLine, styledText.getLineCount());

    int startOffset = styledText.getOffsetAtLine(start);
    int endOffset = styledText.getOffsetAtLine(end - 1) + styledText.getLine(end - 1).length();

    final boolean eatFirst = start > 0;
    final boolean eatLast = end < styledText.getLineCount();

    if (eatFirst) {
      // Also remove the line break before the deleted lines
      startOffset--;
      if (styledText.getTextRange(startOffset, 1).charAt(0) == '\n' && startOffset > 0
          && styledText.getTextRange(startOffset - 1, 1).charAt(0) == '\r') {
        startOffset--;
      }
    } else if (eatLast) {
      // Also remove the line break after the deleted lines
      endOffset++;
      if (styledText.getTextRange(endOffset - 1, 1).charAt(0) == '\r' && endOffset < styledText.getCharCount()
          && styledText.getTextRange(endOffset, 1).charAt(0) == '\n') {
        endOffset++;
      }
    }

    styledText.replaceTextRange(startOffset, endOffset - startOffset, "");
  }

  private static void failNull(final int index) {
    String message;
    switch(index) {
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 22:
      case 24:
      case 27:
      case 29:
      case 32:
      case 33:
      case 34:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch(index) {
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 22:
      case 24:
      case 27:
      case 29:
      case 32:
      case 33:
      case 34:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
    }

    switch(index) {
      case 1:
      case 5:
        args[0] = "1";
        break;
      case 2:
      case 6:
      case 19:
      case 26:
      case 30:
        args[0] = "2";
        break;
      case 3:
      case 7:
        args[0] = "3";
        break;
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 22:
      case 24:
      case 27:
      case 29:
      case 32:
      case 33:
      case 34:
        break;
      default:
        args[0] = "0";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch(index) {
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 22:
      case 24:
      case 27:
      case 29:
      case 32:
      case 33:
      case 34:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
