/*
 * Wraps a Canvas that sizes and paints itself from the label plus an optional cell that subclasses
 * supply through computeSize and paintCell. Releasing the left button runs the action if it is
 * enabled. Property changes of the action update visibility and trigger a redraw. The text colour
 * follows the action's enabled state.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clickable label that runs its action, with a painted cell in front of the text; it can hide while the action is disabled.
 */
abstract class CellRenderer {
	/**
	 * Pixels of padding around the text and between the cell and the text.
	 */
	private static final int GAP = 4;

	private final Action command;
	private final boolean hideDisabled;
	private final Canvas control;
	private String label;

	protected CellRenderer(@NotNull String text, boolean hideDisabled, @NotNull Action command, @NotNull Composite parent) {
		this.label = text;
		this.hideDisabled = hideDisabled;
		this.command = command;
		control = new Canvas(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				// Size hints are ignored, so the size comes only from the label and the cell.
				return computeControlSize();
			}
		};
		control.addPaintListener(e -> paint(e.gc));
		control.addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && command.isEnabled())
				command.run();
		});
		final PropertyListener listener = property -> updateState();
		command.addPropertyListener(listener);
		// The property listener is removed when the canvas is disposed, so the action stops
		// calling into it.
		control.addDisposeListener(e -> command.removePropertyListener(listener));
		updateState();
	}

	@Nullable
	protected abstract Point computeSize(int available);

	protected abstract int paintCell(int x, int y, int size, int y2, GC gc);

	@NotNull
	public final Control getControl() {
		return control;
	}

	public final void setLabel(@NotNull String label) {
		// An equal label causes no redraw or relayout.
		if (label.equals(this.label))
			return;
		this.label = label;
		control.redraw();
		control.requestLayout();
	}

	public final boolean isHidden() {
		return control.isDisposed() || !control.getVisible();
	}

	@NotNull
	protected final Color getCellData() {
		return control.getDisplay().getSystemColor(command.isEnabled() ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
	}

	private void updateState() {
		if (control.isDisposed())
			return;
		// With hideDisabled the control is hidden while the action is disabled; otherwise it
		// always stays visible.
		control.setVisible(!hideDisabled || command.isEnabled());
		control.redraw();
	}

	private Point computeControlSize() {
		final GC gc = new GC(control);
		try {
			final Point text = gc.textExtent(label);
			final int height = text.y + GAP;
			final Point cell = computeSize(height);
			// For example, text 50×14 gives height 18, and a 12×12 cell then gives width 50+8+12+4
			// = 74 and height max(18,12) = 18. Without a cell the result is 58×18.
			return new Point(text.x + 2 * GAP + (cell != null ? cell.x + GAP : 0), Math.max(height, cell != null ? cell.y : 0));
		}
		finally {
			gc.dispose();
		}
	}

	private void paint(GC gc) {
		final Point size = control.getSize();
		final Point text = gc.textExtent(label);
		int x = GAP;
		// When painting, the cell is sized from the bare text height, not the padded height that
		// computeControlSize passes.
		final Point cell = computeSize(text.y);
		if (cell != null) {
			// x moves past the cell, a gap and whatever extra width paintCell returns.
			x += cell.x + GAP + paintCell(x, (size.y - text.y) / 2, cell.x, text.y, gc);
		}
		gc.setForeground(getCellData());
		gc.drawText(label, x, (size.y - text.y) / 2, true);
	}
}
