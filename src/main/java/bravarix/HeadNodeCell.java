/*
 * Handler built by buildCells for the head triangle; handling it writes nothing.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class HeadNodeCell extends CommandHandler {

	final GraphElement node;
	final AbstractGraphCell2 graph;

	HeadNodeCell(AbstractGraphCell2 graph, Object label, GraphElement node) {
		super(label);
		this.graph = graph;
		this.node = node;
	}

	@Override
	public void handle(@NotNull CellRenderer2 view) {}
}
