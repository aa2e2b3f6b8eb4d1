package bravarix;

/**
 * How clearly the origin candidates point at one origin.
 */
public enum OriginLevel {
  high,
  low
}
