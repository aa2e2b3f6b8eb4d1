/*
 * Supplies what a diff text view needs to paint, addressing lines by model line number:
 * background, per-line colors and spans, added and removed colors, and optional replacement line
 * text.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffColorSource {
  Color getBackgroundColor(boolean focused);

  @Nullable
  Color getLineColor(int modelLine);

  @Nullable
  Color getHighlightColor(int modelLine, boolean forSelection);

  @Nullable
  Color getSelectionColor(int modelLine, boolean isRegionSelected);

  List getLineSpans(int modelLine);

  boolean isShowingChanges();

  @Nullable
  String getLineText(SpacedStyledText styledLine, int topVisibleLine, boolean isSelected);

  @NotNull
  Color getAddedColor();

  @NotNull
  Color getRemovedColor();
}
