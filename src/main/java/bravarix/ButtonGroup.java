/*
 * Collects widgets and gives every live control in the group the widest preferred width among
 * them, while each keeps its own preferred height. refresh first drops disposed members and then
 * applies. finish applies once and then empties the list, so a later apply does nothing until
 * widgets are added again.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the controls added to it one common width, the widest preferred width among them.
 */
public final class ButtonGroup {
	private final List<Widget> members = new ArrayList<>();

	@NotNull
	public static ButtonGroup create() {
		return new ButtonGroup();
	}

	private ButtonGroup() {
	}

	public void add(@NotNull Widget widget) {
		members.add(widget);
	}

	public void addButton(@NotNull Button button) {
		add(button);
	}

	public void apply() {
		int width = 0;
		// First pass: each member's stored size is set to null before it is measured, and width
		// ends as the largest x. For example, widths 60 and 85 give 85. Plain widgets that are not
		// controls, and disposed ones, are skipped in both passes.
		for (Widget member : members) {
			if (member instanceof Control && !member.isDisposed()) {
				LayoutUtil.storePreferredSize((Control) member, null);
				width = Math.max(width, LayoutUtil.getPreferredSize((Control) member).x);
			}
		}
		for (Widget member : members) {
			if (member instanceof Control && !member.isDisposed()) {
				final Point size = LayoutUtil.getPreferredSize((Control) member);
				LayoutUtil.storePreferredSize((Control) member, new Point(width, size.y));
			}
		}
	}

	public void refresh() {
		members.removeIf(Widget::isDisposed);
		apply();
	}

	public void finish() {
		apply();
		members.clear();
	}
}
