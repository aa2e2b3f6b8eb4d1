package bravarix;

/**
 * A node that a {@link LazyTreeModel} names as the one to select when its view opens.
 */
public interface SelectableItem {
}
