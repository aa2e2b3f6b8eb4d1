package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icon of the origin view.
 */
public final class OriginImages {
	private OriginImages() {
	}

	@NotNull
	public static Image getIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/origin", true);
	}
}
