package bravarix;

import org.eclipse.swt.custom.StyledTextLineSpacingProvider;

/**
 * Provides the spacing of individual lines.
 */
class LineSpacingAdapter implements StyledTextLineSpacingProvider {
  final SpacedStyledText owner;

  LineSpacingAdapter(SpacedStyledText _owner) {
    this.owner = _owner;
  }

  @Override
  public Integer getLineSpacing(int lineIndex) {
    return owner.lineSpacings[lineIndex];
  }
}
