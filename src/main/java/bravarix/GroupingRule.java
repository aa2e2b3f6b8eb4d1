package bravarix;

import java.util.List;

final class GroupingRule {
	private GroupingRule() {
	}

	// a placed node's lane goes on with the first child that has no lane of its own yet
	static NodeVisitor create() {
		return (model, node) -> {
			ColorPalette lane = model.nodeOf(node);
			List<PaletteOwner> owners = lane.getOwners();
			if (owners.get(owners.size() - 1) != node) {
				return;
			}
			for (Object child : model.childrenOf(node)) {
				if (model.nodeOf(child).getOwners().size() == 1) {
					((RefNode) child).joinCache(lane);
					return;
				}
			}
		};
	}
}
