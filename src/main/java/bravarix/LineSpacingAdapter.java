package bravarix;

import org.eclipse.swt.custom.StyledTextLineSpacingProvider;

/**
 * Hands the per-line spacing of a {@link SpacedStyledText} to the widget's layout.
 */
final class LineSpacingAdapter implements StyledTextLineSpacingProvider {
  private final SpacedStyledText text;

  LineSpacingAdapter(SpacedStyledText text) {
    this.text = text;
  }

  @Override
  public Integer getLineSpacing(int lineIndex) {
    return text.getLineSpacingAt(lineIndex);
  }
}
