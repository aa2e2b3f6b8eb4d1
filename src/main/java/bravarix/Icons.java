/*
 * Static getters for the image resources under /images/bravarix. Each call asks
 * UiThread.getFonts().loadImage for its path, so any reuse or release of the images depends on
 * that loader. Every getter here passes true as the second argument except logo.
 */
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
	public static Image getSearchIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/search", true);
	}

	@NotNull
	public static Image getClearIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/clear", true);
	}

	@NotNull
	public static Image getUpgradeImage() {
		return UiThread.getFonts().loadImage("/images/bravarix/upgrade", true);
	}

	public static Image getRevealImage() {
		return UiThread.getFonts().loadImage("/images/bravarix/reveal", true);
	}

	public static Image getHintIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/hint", true);
	}

	@NotNull
	public static Image previousChangeIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/previous-change", true);
	}

	@NotNull
	public static Image nextChangeIcon() {
		return UiThread.getFonts().loadImage("/images/bravarix/next-change", true);
	}

	@NotNull
	public static Image logo() {
		// This is the only getter that passes false to loadImage. Each of the other icons passes
		// true.
		return UiThread.getFonts().loadImage("/images/bravarix/icon-64", false);
	}

	@NotNull
	public static Image getPlaceholder() {
		return UiThread.getFonts().loadImage("/images/bravarix/placeholder", true);
	}
}
