package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * One section of an ImageStrip: the image and the bounds of the section in it.
 */
public final class ImageSection {
	private final Image image;
	private final Rectangle bounds;

	ImageSection(@NotNull Image image, @NotNull Rectangle bounds) {
		this.image = image;
		this.bounds = bounds;
	}

	@NotNull
	public Image getImage() {
		return image;
	}

	@NotNull
	public Rectangle getBounds() {
		return bounds;
	}
}
