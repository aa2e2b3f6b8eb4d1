package bravarix;

final class OrderingRule {
	private OrderingRule() {
	}

	// older commits are placed first, so that the rows list the newest first
	static NodeFilter create() {
		return (model, node, other) -> model.timestampOf(node) < model.timestampOf(other);
	}
}
