/*
 * Holds two process-wide taskbar switches, overlay and badge; both are volatile, so a write shows
 * in every thread.
 */
package bravarix;

public final class TaskbarSupport {
	private static volatile boolean overlayEnabled;
	private static volatile boolean badgeEnabled;

	private TaskbarSupport() {
	}

	public static void setOverlayEnabled(boolean enabled) {
		overlayEnabled = enabled;
	}

	public static void setBadgeEnabled(boolean enabled) {
		badgeEnabled = enabled;
	}
}
