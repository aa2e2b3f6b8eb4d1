/*
 * Action that opens the preferences through a PreferencesOpener. create builds it with its name
 * and tooltip taken from PreferencesInfo.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class SettingsPage extends Action {
	private final PreferencesOpener settings;
	private final DialogListener2 context;

	public static Action create(final PreferencesOpener settings, final DialogListener2 context) {
		Action action = new SettingsPage(settings, context);
		action.setName(PreferencesInfo.getTitle());
		action.setToolTip(PreferencesInfo.getDescription());
		return action;
	}

	public SettingsPage(
			@NotNull final PreferencesOpener settings,
			@NotNull final DialogListener2 context) {
		this.settings = settings;
		this.context = context;
	}


	@Override
	protected void doPerform() {
		// Hands the stored DialogListener2 to the opener on every invocation.
		settings.openPreferences(context);
    }

}
