/*
 * Marker interface with no methods of its own.
 */
package bravarix;

public interface Differ {
}
