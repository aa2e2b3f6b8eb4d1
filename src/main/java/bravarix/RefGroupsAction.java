package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the tag grouping configuration of the repository shown in the frame.
 */
class RefGroupsAction extends Action {
	private final BravaRixFrame frame;

	RefGroupsAction(@NotNull BravaRixFrame frame, @NotNull ViewOptions options, @NotNull ActionContext context) {
		this.frame = frame;
	}

	@Override
	protected void doPerform() {
		final DetectionRegistry registry = frame.createDetectionRegistry();
		if (registry != null) {
			TagGroupingConfigPage.register(registry);
		}
	}
}
