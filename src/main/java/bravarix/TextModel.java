/*
 * Answers the colour questions a line-oriented text view asks while painting. Per-line colours and
 * spans take the line index and the ItemModel. Background colours take the focus or enabled state,
 * and the margin, added and removed colours take no arguments. The interface also gives a line's
 * display text and an onDispose hook that the view calls when it goes away.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of a line-oriented text view: its background, its margin and each line's
 * background, highlight and coloured spans.
 */
public interface TextModel {

  @Nullable
  Color getLineColor(int line, @NotNull ItemModel items);

  @Nullable
  Color getLineBackground(int line, @NotNull ItemModel items, boolean enabled, boolean cursorLine, boolean focused);

  @Nullable
  Color getHighlightColor(int line, @NotNull ItemModel items, boolean forSelection);

  @Nullable
  Color getSelectionColor(int line, @NotNull ItemModel items, boolean regionSelected);

  @NotNull
  List<StyleSpan> getLineSpans(int line, @NotNull ItemModel items);

  @NotNull
  Color getBackgroundColor(boolean focused);

  Color getBackground(boolean enabled);

  @NotNull
  Color getMarginForeground();

  @NotNull
  Color getMarginBackground();

  @NotNull
  Color getAddedColor();

  @NotNull
  Color getRemovedColor();

  boolean isShowingChanges();

  @Nullable
  String getLineText(SpacedStyledText text, int line, boolean selected);

  void onDispose();
}
