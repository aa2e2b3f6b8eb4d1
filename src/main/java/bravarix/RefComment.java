package bravarix;

/**
 * The comment shown beside a graph row's ref labels.
 */
public interface RefComment {
}
