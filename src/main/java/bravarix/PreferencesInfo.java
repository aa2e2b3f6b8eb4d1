/*
 * Fixed text used as the preferences action's name and tooltip.
 */
package bravarix;

public final class PreferencesInfo {

	public static String getTitle() {
		return "Preferences";
	}

	public static String getDescription() {
		return "Edit the preferences.";
	}
}
