/*
 * Two modes for line endings: keep them or ignore them.
 */
package bravarix;

public enum EolMode {
  KEEP,
  IGNORE
}
