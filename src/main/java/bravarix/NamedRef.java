/*
 * Marker subtype of Named that adds no members; NamedLabel and NamedItem build on it.
 */
package bravarix;

public interface NamedRef extends Named {
}
