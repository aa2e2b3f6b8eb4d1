package bravarix;

/**
 * How the lines of an origin candidate match the selected lines.
 */
public enum LinesMatchType {
  SIMILARITY,
  IN_PLACE,
  CREATION
}
