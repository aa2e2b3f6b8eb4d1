/*
 * Orders the collector's nodes topologically by counting incoming child links and releasing a node
 * once its count reaches zero. Among the nodes ready at any moment, the filter's isBefore picks
 * which one goes next. Each chosen node is handed to the collector and then to the sink, in that
 * order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Places the nodes of a graph so that each comes after all of its parents.
 */
public class GraphWalker {
	private final NodeModel model;
	private final NodeVisitor sink;
	private final NodeFilter filter;

	public GraphWalker(@NotNull NodeModel model, @NotNull NodeVisitor sink, @NotNull NodeFilter filter) {
		this.model = model;
		this.sink = sink;
		this.filter = filter;
	}

	public void walk(@NotNull GraphCollector collector) {
		final List nodes = collector.getNodes();
		final Map<Object, Integer> parentCounts = new HashMap<>();
		for (Object node : nodes) {
			parentCounts.putIfAbsent(node, 0);
			for (Object child : model.childrenOf(node)) {
				// Counts one incoming link for every listing of a child, including children that
				// are not in the collected list.
				parentCounts.merge(child, 1, Integer::sum);
			}
		}
		final List ready = new ArrayList();
		for (Object node : nodes) {
			if (parentCounts.get(node) == 0) {
				ready.add(node);
			}
		}
		while (!ready.isEmpty()) {
			// Linear scan: the pick is replaced by any later ready node that isBefore ranks
			// earlier, so each step costs one comparison per ready node.
			Object next = ready.get(0);
			for (Object node : ready) {
				if (filter.isBefore(model, node, next)) {
					next = node;
				}
			}
			ready.remove(next);
			collector.place(next);
			sink.visit(model, next);
			for (Object child : model.childrenOf(next)) {
				// Nodes on a cycle never reach zero and are never placed.
				if (parentCounts.merge(child, -1, Integer::sum) == 0) {
					ready.add(child);
				}
			}
		}
	}
}
