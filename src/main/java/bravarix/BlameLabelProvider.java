/*
 * Binds the generic blame color logic to BlameLine rows. Rows come from the item model by index,
 * and the highlight kind comes from each line's BlameInfo match type or modified flag. Edited and
 * added columns have no specific highlight, so they fall back to the base highlight when the info
 * reports edits or additions.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class BlameLabelProvider extends AbstractBlameColors<BlameLine> {

  /**
   * Read by highlightFor; when false, modified lines without a match type get no highlight.
   * BlameView refreshes after changing it.
   */
  boolean showModified;
  private final BlameColors colors;

  protected BlameLabelProvider(Composite parent, BlameColors colors) {
    super(parent, colors);
    this.colors = colors;
  }


  @Override
  @Nullable
  public BlameLine lineAt(int index, ItemModel source) {
    // The cast requires the model to hold BlameLine items.
    return (BlameLine) source.itemAt(index);
  }

  @Override
  @Nullable
  protected BlameHighlight highlightOf(BlameLine line) {
    return this.highlightFor(line);
  }

  @Override
  @Nullable
  protected BlameHighlight editedHighlight(BlameLine line) {
    return null;
  }

  @Override
  @Nullable
  protected BlameHighlight addedHighlight(BlameLine line) {
    return null;
  }

  @Override
  protected boolean isCommitterHighlighted(BlameLine line) {
    // Unlike the edited, added and parents hooks, this one does not check info for null.
    BlameInfo info = line.getInfo();
    return info.isHighlighted();
  }

  @Override
  @Nullable
  public Color getLineBackground(int column, ItemModel items, boolean selected, boolean hovered, boolean ownLine) {
    // When the base class finds no highlight color, own lines use the footer color and all other
    // lines use the header color.
    Color color = super.getLineBackground(column, items, selected, hovered, ownLine);
    BlameLine line = (BlameLine) items.itemAt(column);
    return (color != null) ? color :
            ((line != null && line.getInfo().isOwnLine()) ? colors.getFooterColor() : colors.getHeaderColor());
  }

  @Override
  protected boolean hasEditedLines(BlameLine line) {
    BlameInfo info = line.getInfo();
    return info != null && (info.isEdited() || info.isEditedInMerge());
  }

  @Override
  protected boolean hasAddedLines(BlameLine line) {
    BlameInfo info = line.getInfo();
    return info != null && (info.isAdded() || info.isAddedInMerge());
  }

  @Override
  @Nullable
  protected List getLineParents(BlameLine line) {
    BlameInfo info = line.getInfo();
    return info != null ? info.getParents() : null;
  }

  @Nullable
  final BlameHighlight highlightFor(BlameLine line) {
    BlameInfo info = line.getInfo();
    LinesMatchType matchType = info.getMatchType();

    if (matchType == null) {
      return info.isModified() && showModified ? BlameHighlight.ChangeModified : null;
    } else if (matchType == LinesMatchType.SIMILARITY) {
      return BlameHighlight.MatchSimilarity;
    } else if (matchType == LinesMatchType.IN_PLACE) {
      return BlameHighlight.MatchInPlace;
    } else {
      Assertions.check(matchType == LinesMatchType.CREATION);
      return BlameHighlight.MatchCreation;
    }
  }

}
