package bravarix;

/**
 * What a {@link LineRange} belongs to.
 */
public interface LineRangeOwner {
}
