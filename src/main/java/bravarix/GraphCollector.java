package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The nodes a graph walk places, and the rows they give: the last placed first.
 */
public class GraphCollector {
	private final NodeModel model;
	private final List nodes = new ArrayList();
	private final List placed = new ArrayList();

	public GraphCollector(@NotNull NodeModel model) {
		this.model = model;
	}

	public void collect(@NotNull List nodes) {
		this.nodes.addAll(nodes);
	}

	List getNodes() {
		return nodes;
	}

	void place(Object node) {
		placed.add(node);
	}

	public List getResult() {
		List result = new ArrayList(placed);
		Collections.reverse(result);
		return result;
	}
}
