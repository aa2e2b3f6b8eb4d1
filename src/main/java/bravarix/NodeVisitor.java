package bravarix;

/**
 * Told of each graph node as it is placed.
 */
public interface NodeVisitor {
	void visit(NodeModel model, Object node);
}
