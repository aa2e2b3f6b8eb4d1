/*
 * Gathers the program's groups of settings, each one non-null, on top of the setup options.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface AppConfig extends SetupOptions {
	@NotNull
	DateFormatSettings getDateFormat();

	@NotNull
	AppOptions getOptions();

	@NotNull
	UiSettings getUiSettings();

	@NotNull
	UpdatePrefs getUpdateCheck();

	@NotNull
	ThemeSettings getGlobalTextComponentSettings();

	@NotNull
	UsageState getListSettings();
}
