/*
 * A toolbar drawn by the application: a composite whose item controls are laid out in a row or,
 * when not horizontal, in a column. Themes set the backgrounds of selected and hovered items.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomToolBar extends Composite {
	@Nullable
	Color selectedBackground;
	@Nullable
	Color hoverBackground;

	public CustomToolBar(@NotNull Composite parent, boolean horizontal, boolean noFocus, boolean flat) {
		super(parent, noFocus ? SWT.NO_FOCUS : SWT.NONE);
		RowLayout layout = new RowLayout(horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
		layout.wrap = false;
		layout.marginLeft = layout.marginRight = layout.marginTop = layout.marginBottom = flat ? 0 : 2;
		setLayout(layout);
	}

	public void setSelectedBackground(@Nullable Color color) {
		selectedBackground = color;
		redraw();
	}

	public void setHoverBackground(@Nullable Color color) {
		hoverBackground = color;
		redraw();
	}
}
