/*
 * Copies an action's icon text to a tool item as a label formatted like a menu item's, or clears
 * the label when the action has no icon text.
 */
package bravarix;

import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

final class ToolItemUpdater {
	private ToolItemUpdater() {
	}

	static void update(@NotNull ToolItem item, @NotNull Action action) {
		final String text = action.getIconText();
		item.setText(text != null ? ActionControls.formatLabel(text, ElementKind.menuItem, action, item.getParent()) : "");
	}
}
