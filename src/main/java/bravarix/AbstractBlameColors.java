/*
 * Maps the blame highlight kind of each row to an SWT color for a text model. Subclasses decide
 * which row item sits at an index and what highlight, edit, add and parent-range data that item
 * carries. Each per-line query first resolves the row through lineAt and returns null, or an empty
 * list, when there is no row. Otherwise it sends the chosen BlameHighlight through colorFor, which
 * picks one BlameColors getter per kind. Margin and fixed colors come straight from BlameColors or
 * from a named theme color resolved against the composite.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the row item type; the abstract hooks below are the only per-item data that the color
 * queries read.
 */
public abstract class AbstractBlameColors<T> implements TextModel {

  /**
   * Used only to resolve the named theme color for the margin foreground, added and removed
   * colors.
   */
  private final Composite composite;
  private final BlameColors colors;

  /**
   * Base highlight kind of a row; null means no highlight, and colorFor then returns null.
   */
  @Nullable
  protected abstract BlameHighlight highlightOf(T item);

  /**
   * Highlight for the edited column; when null, getHighlightColor falls back to highlightOf only
   * if hasEditedLines is true.
   */
  @Nullable
  protected abstract BlameHighlight editedHighlight(T item);

  /**
   * Highlight for the added column; when null, getSelectionColor falls back to highlightOf only if
   * hasAddedLines is true.
   */
  @Nullable
  protected abstract BlameHighlight addedHighlight(T item);

  /**
   * When true, getHighlightColor and getSelectionColor return the fill color and skip every
   * highlight lookup.
   */
  protected abstract boolean isCommitterHighlighted(T item);

  protected abstract boolean hasEditedLines(T item);

  protected abstract boolean hasAddedLines(T item);

  /**
   * Ranges, cast to TextRange in getLineSpans, that are painted within a line; null yields no
   * spans and makes getLineBackground pass focused as false.
   */
  @Nullable
  protected abstract List getLineParents(T item);

  /**
   * Row item shown at index in source, or null when there is none.
   */
  @Nullable
  public abstract T lineAt(int index, ItemModel source);


  /**
   * Each of the six highlight kinds selects its own BlameColors getter and passes focused and
   * emphasized through; for example MatchInPlace gives getBackgroundColor(focused, emphasized). A
   * null highlight falls through every branch and returns null.
   */
  @Nullable
  public static Color colorFor(@Nullable BlameHighlight highlight, @NotNull BlameColors colors, boolean focused, boolean emphasized) {
    if (highlight == BlameHighlight.MatchSimilarity) {
      return colors.getTextColor(focused, emphasized);
    } else if (highlight == BlameHighlight.MatchInPlace) {
      return colors.getBackgroundColor(focused, emphasized);
    } else if (highlight == BlameHighlight.MatchCreation) {
      return colors.getBorderColor(focused, emphasized);
    } else if (highlight == BlameHighlight.ChangeModified) {
      return colors.getHighlightColor(focused, emphasized);
    } else if (highlight == BlameHighlight.ChangeAdded) {
      return colors.getSeparatorColor(focused, emphasized);
    } else if (highlight == BlameHighlight.ChangeRemoved) {
      return colors.getMarkerColor(focused, emphasized);
    }
    return null;
  }


  protected AbstractBlameColors(Composite composite, BlameColors colors) {
    this.composite = composite;
    this.colors = colors;
  }

  @Override
  @Nullable
  public final Color getLineColor(int index, ItemModel items) {
    return null;
  }

  @Override
  @Nullable
  public Color getLineBackground(int index, ItemModel items, boolean selected, boolean hovered, boolean ownLine) {
    T line = lineAt(index, items);
    return (line == null) ? null : colorFor(highlightOf(line), colors, getLineParents(line) != null, false);
  }

  @Override
  @NotNull
  public Color getBackgroundColor(boolean focused) {
    Color color = colors.getHeaderColor();
    return color;
  }

  @Override
  @Nullable
  public final Color getHighlightColor(int column, ItemModel items, boolean selected) {
    T line = lineAt(column, items);
    if (line == null) return null;

    if (isCommitterHighlighted(line)) {
      return colors.getFillColor();
    }

    BlameHighlight highlight = editedHighlight(line);
    if (highlight == null && hasEditedLines(line)) {
      highlight = highlightOf(line);
    }
    return colorFor(highlight, colors, false, true);
  }

  @Override
  @Nullable
  public final Color getSelectionColor(int column, ItemModel items, boolean selected) {
    T item = lineAt(column, items);
    if (item == null) return null;

    if (isCommitterHighlighted(item)) {
      return this.colors.getFillColor();
    }

    BlameHighlight highlight = addedHighlight(item);
    if (highlight == null && hasAddedLines(item)) {
      highlight = highlightOf(item);
    }
    return colorFor(highlight, this.colors, false, true);
  }

  @Override
  @NotNull
  public final Color getMarginForeground() {
    // The margin foreground, removed and added colors all resolve this same named theme color
    // against the composite.
    Color color = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
    return color;
  }

  @Override
  @NotNull
  public final Color getRemovedColor() {
    Color color = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
    return color;
  }

  @Override
  @NotNull
  public final Color getMarginBackground() {
    Color color = this.colors.getHeaderColor();
    return color;
  }

  @Override
  @NotNull
  public final Color getAddedColor() {
    Color color = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
    return color;
  }

  @Override
  public final Color getBackground(boolean auxiliary) {
    // Non-auxiliary areas use the line color and auxiliary ones the header color.
    return !auxiliary ? this.colors.getLineColor() : this.colors.getHeaderColor();
  }

  @Override
  public List getLineSpans(int index, ItemModel items) {
    T item = lineAt(index, items);
    if (item == null) {
      return Collections.emptyList();
    }

    List parents = getLineParents(item);
    if (parents == null) {
      return Collections.emptyList();
    }

    List ranges = new ArrayList(parents.size());
    for (TextRange range : (List<TextRange>) parents) {
      // The highlight depends only on the item, so a null highlight skips every range and the
      // result is an empty list.
      BlameHighlight highlightedRange = this.highlightOf(item);
      if (highlightedRange == null) {
        continue;
      }
      // A range whose start is at or past its end, for example start 5 and end 5, is drawn with
      // the emphasized color variant.
      boolean emphasized = range.getStart() >= range.getEnd();
      Color highlightColor = colorFor(highlightedRange, this.colors, false, emphasized);
      StyleSpan span = new StyleSpan(range.getStart(), range.getEnd(), highlightColor, highlightColor, false);
      ranges.add(span);
    }

    return ranges;
  }

  @Override
  public final void onDispose() {
  }

  @Override
  public final boolean isShowingChanges() {
    return false;
  }

  @Override
  @Nullable
  public String getLineText(SpacedStyledText text, int index, boolean requested) {
    // Delegates to the styled text widget's own line text; requested is not consulted.
    return text.getLineText(index);
  }
}
