/*
 * Draws a square canvas of the given size. It shows the cached picture for the email, or else a
 * shadow-grey square holding the first letter of the trimmed name in upper case, or "?" for a
 * blank name. setIdentity stores the name and email and repaints, and painting asks the cache
 * again every time.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the picture of an author, or the initial of the name while there is no picture.
 */
public final class AvatarWidget {
	private final GravatarImageCache cache;
	private final int size;
	private final Canvas canvas;
	@Nullable
	private String name;
	@Nullable
	private String email;

	public AvatarWidget(@NotNull GravatarImageCache cache, int size, @NotNull Composite parent) {
		this.cache = cache;
		this.size = size;
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				// Always asks for size by size, whatever the hints.
				return new Point(size, size);
			}
		};
		canvas.addPaintListener(e -> paint(e.gc));
	}

	@NotNull
	public Control getControl() {
		return canvas;
	}

	public void setIdentity(@Nullable String name, @Nullable String email) {
		this.name = name;
		this.email = email;
		canvas.redraw();
	}

	@Nullable
	Image getImage() {
		// The email is copied to a local so that the callback can compare against the address this
		// request was made for; a late image for an earlier email triggers no repaint.
		final String address = email;
		if (address == null) {
			return null;
		}
		return cache.getImage(address, size, () -> {
			if (!canvas.isDisposed() && address.equals(email)) {
				canvas.redraw();
			}
		});
	}

	private void paint(@NotNull GC gc) {
		// With neither a name nor an email, nothing is drawn.
		if (name == null && email == null) {
			return;
		}
		final Image image = getImage();
		if (image != null) {
			gc.drawImage(image, 0, 0);
			return;
		}
		final Rectangle area = new Rectangle(0, 0, size, size);
		gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRectangle(area);
		// Example: the name " zed " trims to "zed" and gives "Z"; a null or all-blank name gives
		// "?".
		final String text = name != null && !name.trim().isEmpty() ? name.trim().substring(0, 1).toUpperCase() : "?";
		final Point extent = gc.textExtent(text);
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Example: with size 32 and a text extent of 10 by 16, the letter is drawn at (11, 8).
		gc.drawText(text, (size - extent.x) / 2, (size - extent.y) / 2, true);
	}
}
