/*
 * Splits one image into a rows by columns grid and hands out the bounds of a single cell as an
 * ImageSection.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An image made of equally sized sections in rows and columns.
 */
public final class ImageStrip {
	private final int rows;
	private final int columns;
	private final Image image;

	public ImageStrip(int rows, int columns, @NotNull Image image) {
		this.rows = rows;
		this.columns = columns;
		this.image = image;
	}

	@NotNull
	public ImageSection getSection(int row, int column) {
		final Rectangle bounds = image.getBounds();
		// Integer division drops any remainder. With a 100 px wide image and 3 columns, each cell
		// is 33 px and column 2 starts at x=66, so the last pixel column falls in no section.
		final int width = bounds.width / columns;
		final int height = bounds.height / rows;
		return new ImageSection(image, new Rectangle(column * width, row * height, width, height));
	}
}
