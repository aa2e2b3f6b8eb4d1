/*
 * Sends ToolBarSink's visibility changes and item insertions to one SWT tool bar, each action
 * becoming a tool item.
 */
package bravarix;

import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a native SWT tool bar.
 */
final class NativeToolBarSink extends ToolBarSink {
	private final ToolBar toolBar;

	NativeToolBarSink(@NotNull ToolBar toolBar, boolean textRequired, boolean overflowEnabled) {
		super(textRequired, overflowEnabled);
		this.toolBar = toolBar;
	}

	@Override
	protected void setVisible(boolean visible) {
		toolBar.setVisible(visible);
	}

	@Override
	protected void insertItem(@NotNull Action item) {
		// Passes on the textRequired flag that the constructor handed to the superclass.
		ActionControls.addToolItem(item, textRequired, toolBar);
	}
}
