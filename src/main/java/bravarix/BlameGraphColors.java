/*
 * Supplies the colors for the blame graph. Dot, selected-dot and connector colors are read from
 * the theme provider once, at construction. Ref-label and background colors come from the wrapped
 * GraphColors scheme, and the text color is left null for every palette.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameGraphColors extends GraphColorScheme {

  @NotNull
  private final GraphColors scheme;
  private final Color dotColor;
  private final Color selectedDotColor;
  private final Color headConnectorColor;
  private final Color otherConnectorColor;

  public BlameGraphColors(@NotNull GraphColors scheme,
                          @NotNull ThemeColorProvider colorProvider) {
    super(colorProvider);
    this.scheme = scheme;
    this.dotColor = colorProvider.getColor("graph.dot");
    this.selectedDotColor = colorProvider.getColor("dg.blame.commit.selected.dot");
    this.headConnectorColor = colorProvider.getColor("graph.connector.head");
    this.otherConnectorColor = colorProvider.getColor("graph.connector.other");
  }

  @Override
  @NotNull
  protected Color getNodeColor(@NotNull ColorPalette palette) {
    return dotColor;
  }

  @Override
  protected Color pickColor(@NotNull ColorPalette palette, boolean selected) {
    var node = palette.getData();
    if (!(node instanceof NodeData)) {
      return super.pickColor(palette, selected);
    }

    var nodeData = (NodeData) node;
    if (nodeData.getState() == SelectionState.selected) {
      return selectedDotColor;
    }
    return super.pickColor(palette, selected);
  }

  @Override
  protected void paintRow(GraphRow row, List<ColorPalette> couldCrossOver, boolean shouldNotCrossOver, PaintTarget paint) {
    var selected = false;
    for (var cell : couldCrossOver) {
      var node = (CommitRow)cell.getData();
      if (node.isHighlighted()) {
        selected = true;
        break;
      }
    }

    var data = (CommitRow)row.getNode().getData();
    selected = selected && data.isHighlighted();

    paint.setColor(selected ? headConnectorColor : otherConnectorColor);
    paint.setStyle(selected ? 0 : 1);
  }

  @Override
  @NotNull
  public Color getRefColor(@NotNull GraphLabel ref) {
    return scheme.colorFor(ref);
  }

  @Override
  @NotNull
  public Color getBackground() {
    return scheme.getBackground();
  }

  @Override
  @Nullable
  public Color getTextColor(@NotNull ColorPalette palette, boolean rowSelected) {
    return null;
  }
}
