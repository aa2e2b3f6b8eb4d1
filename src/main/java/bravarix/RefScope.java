package bravarix;

/**
 * Selects which refs of a RefSet a graph row shows.
 */
public interface RefScope {
}
