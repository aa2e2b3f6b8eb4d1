package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icon of the blame view.
 */
public final class BlameImages {
	private BlameImages() {
	}

	@NotNull
	public static Image getIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/blame", true);
	}
}
