package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A run of lines of one side that is either unchanged or one change, paired with the run at its
 * place on the other side.
 */
public final class TextLine extends ListNode implements DiffBlock, BlockRef {

  private TextLine counterpart;

  TextLine(@NotNull LineMapping parent, boolean unchanged) {
    super(parent, () -> unchanged);
  }

  @Override
  public TextLine getCounterpart() {
    return counterpart;
  }

  void setCounterpart(@NotNull TextLine counterpart) {
    this.counterpart = counterpart;
  }

  @Override
  public DiffBlock getBlock() {
    return this;
  }

  @Override
  public BlockRef getStartPosition() {
    return this;
  }

  @Override
  public BlockRef getEndPosition() {
    return this;
  }
}
