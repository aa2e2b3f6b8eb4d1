package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Small icons of the fields and views, loaded once through the UI resources.
 */
public final class Icons {
	private Icons() {
	}

	@NotNull
	public static Image getBrowseIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/browse", true);
	}

	@NotNull
	public static Image getHintIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/hint", true);
	}
}
