package bravarix;

/**
 * Chooses the items that an ItemPopulator adds.
 */
public interface ItemFilter {
}
