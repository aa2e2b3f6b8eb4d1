/*
 * Hooks a paint listener and a mouse-down listener onto the blame text widget. Both compute the
 * marker square from the current model's selected line, so drawing and hit-testing always agree.
 * setModel swaps the model and redraws. dispose detaches both listeners unless the widget is
 * already disposed. The marker is a downward triangle, filled for high priority and outlined for
 * any other.
 */
package bravarix;

import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the "go deeper" marker at the end of the selected blame line; a click on it runs the action.
 */
final class CellPainter {
	private final GoDeeperAction goDeeper;
	private final StyledText text;
	private final PaintListener paintListener = e -> paintMarker(e.gc);
	private final Listener clickListener = this::onMouseDown;
	private BlameModel2 model;

	CellPainter(@NotNull GoDeeperAction goDeeper, @NotNull Composite parent, @NotNull GroupItem lineSource, @NotNull BlameColors colors, @NotNull DateFormat dateFormat, @NotNull DiffColorSet colorSet, @Nullable Font font) {
		this.goDeeper = goDeeper;
		this.text = lineSource.getTextWidget();
		text.addPaintListener(paintListener);
		text.addListener(SWT.MouseDown, clickListener);
	}

	public static void paint(@Nullable Priority priority, int x, int y, int size, GC gc, Color color) {
		// The triangle's top edge sits at a quarter of size and its tip at three quarters,
		// centred. For example, x=0, y=0, size=16 gives (0,4), (16,4) and (8,12).
		final int[] arrow = {x, y + size / 4, x + size, y + size / 4, x + size / 2, y + size * 3 / 4};
		gc.setBackground(color);
		gc.setForeground(color);
		if (priority == Priority.high)
			gc.fillPolygon(arrow);
		else
			gc.drawPolygon(arrow);
	}

	public void setModel(@NotNull BlameModel2 model) {
		this.model = model;
		if (!text.isDisposed())
			text.redraw();
	}

	public void dispose() {
		if (text.isDisposed())
			return;
		text.removePaintListener(paintListener);
		text.removeListener(SWT.MouseDown, clickListener);
	}

	@Nullable
	private Rectangle getMarkerBounds() {
		// There is no marker without a model or while the action is disabled.
		if (model == null || !goDeeper.isEnabled())
			return null;
		final Integer line = model.getBlameSelection().getLineIndex();
		// The selected line must exist in the text, or no marker is shown.
		if (line == null || line < 0 || line >= text.getLineCount())
			return null;
		final int y = text.getLinePixel(line);
		final int size = text.getLineHeight(text.getOffsetAtLine(line));
		// The square is as tall as the line and sits 2 pixels from the right edge. For example,
		// client width 400 and line height 16 put it at x=382.
		return new Rectangle(text.getClientArea().width - size - 2, y, size, size);
	}

	private void onMouseDown(Event e) {
		final Rectangle marker = getMarkerBounds();
		// Only a left-button press inside the square runs the action.
		if (e.button == 1 && marker != null && marker.contains(e.x, e.y))
			goDeeper.run();
	}

	private void paintMarker(GC gc) {
		final Rectangle marker = getMarkerBounds();
		if (marker != null)
			paint(model.getPriority(), marker.x, marker.y, marker.width, gc, text.getForeground());
	}
}
