package bravarix;

/**
 * The perspective of the blame window.
 */
public enum ViewMode {
  log,
  diff,
  blame,
  blameOrigin,
  origins
}
