/*
 * Handler built by buildCells for a tag cell; handling it writes the tag's details into the view.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class TagNodeCell extends CommandHandler {

	final TagRef tag;
	final AbstractGraphCell2 graph;
	
	TagNodeCell(AbstractGraphCell2 graph, Object label, TagRef tag) {
		super(label);
		this.graph = graph;
		this.tag = tag;
	}

	@Override
	public void handle(@NotNull CellRenderer2 view) {
		tag.fillDetails(view);
	}
}
