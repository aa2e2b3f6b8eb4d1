/*
 * Gives one viewer its diff colors, line spans and line text by forwarding each call to a shared
 * text model. The per-line lookups also pass along the viewer, so the model can answer for that
 * viewer's lines. The added and removed color getters add a check: a null from the model throws
 * instead of being returned.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColorSourceAdapter implements DiffColorSource {
  /**
   * Answers every call; the adapter holds no colors or state of its own.
   */
  final TextModel store;
  /**
   * Passed to each per-line lookup so the model answers for this viewer rather than another one
   * sharing the same model.
   */
  final GroupItem viewer;

  ColorSourceAdapter(TextModel gm, GroupItem gz) {
    this.store = gm;
    this.viewer = gz;
  }

  public Color getBackgroundColor(boolean focused) {
    return this.store.getBackgroundColor(focused);
  }

  @Nullable
  public Color getLineColor(int modelLine) {
    return this.store.getLineColor(modelLine, this.viewer);
  }

  @Nullable
  public Color getHighlightColor(int modelLine, boolean forSelection) {
    return this.store.getHighlightColor(modelLine, this.viewer, forSelection);
  }

  @Nullable
  public Color getSelectionColor(int modelLine, boolean isRegionSelected) {
    return this.store.getSelectionColor(modelLine, this.viewer, isRegionSelected);
  }

  public List getLineSpans(int modelLine) {
    return this.store.getLineSpans(modelLine, this.viewer);
  }

  public boolean isShowingChanges() {
    return this.store.isShowingChanges();
  }

  @Nullable
  public String getLineText(SpacedStyledText styledLine, int topVisibleLine, boolean isselected) {
    return this.store.getLineText(styledLine, topVisibleLine, isselected);
  }

  @NotNull
  public Color getAddedColor() {
    Color color = this.store.getAddedColor();
    // A null here breaks the non-null contract promised to callers, so it becomes an
    // IllegalStateException at this boundary instead of surfacing later while painting.
    if (color == null) {
      $$$reportNull$$$0(0);
    }

    return color;
  }

  @NotNull
  public Color getRemovedColor() {
    Color color = this.store.getRemovedColor();
    // Same check as for the added color: a missing removed color throws here rather than reaching
    // a painter.
    if (color == null) {
      $$$reportNull$$$0(1);
    }

    return color;
  }

  /**
   * Both color getters end here when the model has no color, and each gets the same
   * IllegalStateException message.
   */
  private static void $$$reportNull$$$0(int index) {
    String message = "@NotNull method must not return null";
    throw new IllegalStateException(String.format(message));
  }
}
