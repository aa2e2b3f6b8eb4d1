/*
 * Ways a blamed line matched; each maps to its own highlight kind.
 */
package bravarix;

public enum MatchKind {
    similarity,
    inPlace,
    creation
}
