package bravarix;

/**
 * Where the shown origin comes from: the selected candidate's match, or the selected changed file.
 */
public enum OriginMode {
  candidate,
  file
}
