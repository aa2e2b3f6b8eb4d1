package bravarix;

/**
 * What a {@link LinkResolver} is told about the view whose rows hold the links.
 */
public interface MenuContext {
}
