package bravarix;

/**
 * A place in the text of one side that belongs to a changed block.
 */
public interface BlockRef {
  DiffBlock getBlock();
}
