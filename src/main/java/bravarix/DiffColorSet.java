/*
 * Declares no members of its own; it only extends DiffColorScheme, and DiffColors implements it.
 */
package bravarix;

public interface DiffColorSet extends DiffColorScheme {
}
