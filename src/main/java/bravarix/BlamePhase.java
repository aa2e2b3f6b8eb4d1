/*
 * Four blame stages: the main pass building and finished, then the merges pass.
 */
package bravarix;

public enum BlamePhase {
  mainBuilding,
  mainFinished,
  mergesBuilding,
  mergesFinished
}
