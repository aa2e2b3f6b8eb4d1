/*
 * Highlight kinds for blame rows, each mapped to one color by colorFor.
 */
package bravarix;

public enum BlameHighlight {
  ChangeModified, ChangeAdded, ChangeRemoved, MatchSimilarity, MatchInPlace, MatchCreation
}
