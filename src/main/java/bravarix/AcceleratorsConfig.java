/*
 * Loads the accelerator settings from accelerators.yml in the given config directory and exposes
 * the main key binding scheme and the completion key stroke. The constructor reads the completion
 * key stroke once. When the settings hold none, it writes the platform default back so later loads
 * find a stored value.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SettingsFile} for accelerators.yml.
 */
public final class AcceleratorsConfig extends SettingsFile {
	@NotNull
	public static AcceleratorsConfig load(
			final @NotNull Path configDir,
			final ChangeListener changeListener,
			final @NotNull Set errorReceiver) {
		return new AcceleratorsConfig(
				configDir.resolve("accelerators.yml"),
				changeListener,
				errorReceiver);
	}

	/**
	 * Field initializers run after the superclass constructor, so settings already refers to the
	 * loaded file here.
	 */
	private final KeyBindingStore mainScheme = KeyBindingStore.load("main", "main", settings);
	private final Descriptor completionKeyStroke;

	private AcceleratorsConfig(
			final Path path,
			final ChangeListener changeListener,
			final Set errorReceiver) {
		super(path, changeListener, errorReceiver);
		Descriptor k = Descriptor.parse("completionKeyStroke", settings);
		if (k == null) {
			k = Platform3.COMPLETION_KEY_STROKE;
			Descriptor.save("completionKeyStroke", k, settings);
		}
		this.completionKeyStroke = k;
	}

	public @NotNull KeyBindingStore getMainScheme() {
		return mainScheme;
	}

	@NotNull
	public Descriptor getCompletionKeyStroke() {
		return completionKeyStroke;
	}
}
