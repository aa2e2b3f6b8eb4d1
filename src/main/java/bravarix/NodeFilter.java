package bravarix;

/**
 * Decides which of two graph nodes that are both ready to be placed comes first.
 */
public interface NodeFilter {
	boolean isBefore(NodeModel model, Object node, Object other);
}
