package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SettingsFile} for notifications.yml.
 */
public final class PluginSettings extends SettingsFile {
	@NotNull
	public static PluginSettings load(@NotNull Path configDir, ChangeListener changeListener, @NotNull Set errorReceiver) {
		return new PluginSettings(configDir.resolve("notifications.yml"), changeListener, errorReceiver);
	}

	private PluginSettings(Path path, ChangeListener changeListener, Set errorReceiver) {
		super(path, changeListener, errorReceiver);
	}

	/**
	 * The notifications' remembered states by key: "never", or the time (epoch millis) before which one stays away.
	 */
	@NotNull
	public Preferences getStates() {
		return settings;
	}
}
