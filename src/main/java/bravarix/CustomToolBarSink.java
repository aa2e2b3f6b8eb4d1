package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a tool bar drawn by the application with one flat button per action.
 */
final class CustomToolBarSink extends ToolBarSink {
	private final CustomToolBar toolBar;

	CustomToolBarSink(@NotNull CustomToolBar toolBar, boolean textRequired, boolean overflowEnabled) {
		super(textRequired, overflowEnabled);
		this.toolBar = toolBar;
	}

	@Override
	protected void setVisible(boolean visible) {
		toolBar.setVisible(visible);
	}

	@Override
	protected void insertItem(@NotNull Action item) {
		final Button button = ActionControls.createButton(item, toolBar);
		button.setToolTipText(item.getToolTipText());
	}
}
