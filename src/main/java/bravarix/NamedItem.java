/*
 * Marker subtype of NamedRef that adds no members.
 */
package bravarix;

public interface NamedItem extends NamedRef {
}
