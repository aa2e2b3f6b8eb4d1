/*
 * Lists the services and settings a view reaches, on top of what SettingsRepositoryPool offers.
 * getDocumentView and getActionSettings share one return type, and getColorSets returns
 * DiffOptions.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ViewOptions extends SettingsRepositoryPool {
	@NotNull
	ProcessRunner getProcessRunner();

	@NotNull
	Context getContext();

	@NotNull
	DocumentView getDocumentView();

	@NotNull
	NotificationManager getNotifications();

	@NotNull
	GravatarImageCache getImageCache();

	@NotNull
	Notifier getNotifier();

	@NotNull
	AppOptions getAppOptions();

	@NotNull
	DocumentView getActionSettings();

	@NotNull
	GlobalSettings getFileSettings();

	@NotNull
	LayoutSettings getLayoutSettings();

	@NotNull
	ThemeSettings getTextSettings();

	@NotNull
	DiffOptions getColorSets();

	@NotNull
	RegisterLauncher getViewManager();

	@NotNull
	Preferences getHelpSettings();

	@NotNull
	PropertyValue getHelpLinks();
}
