package bravarix;

/**
 * A block of one side of a comparison, paired with the block at its place on the other side.
 */
public interface DiffBlock {
  DiffBlock getCounterpart();

  BlockRef getStartPosition();

  BlockRef getEndPosition();
}
