/*
 * Loads and saves settings as YAML files. load fills a TrackedConfig from the file, falls back to
 * an empty one when the file is missing or unreadable, and attaches the listener last. save writes
 * only when something changed or force is set, using a temporary sibling file that then replaces
 * the target.
 */
package bravarix;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public final class SettingsIO {
	private static final Logger LOG = LoggerFactory.getLogger("settings.yml");

	private SettingsIO() {
	}

	/**
	 * Reads a .yml settings file. A missing file raises {@code createNeeded}; a damaged one is added to {@code corrupted}.
	 */
	@NotNull
	public static TrackedConfig load(@NotNull Path path, @NotNull ChangeListener listener, @NotNull BooleanFlag createNeeded, @NotNull Set corrupted) {
		TrackedConfig config = new TrackedConfig();
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				// SafeConstructor builds only standard YAML types, so a root that is a list or a
				// scalar makes the Map cast below throw ClassCastException.
				Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
				// An empty file loads as null and leaves the config empty without counting as
				// damaged.
				if (data != null)
					config.putAll((Map<String, Object>) data);
			} catch (IOException | YAMLException | ClassCastException | IllegalArgumentException e) {
				LOG.warn("Failed to read " + path + ": " + e);
				corrupted.add(path);
				// A fresh config drops any entries putAll added before the failure.
				config = new TrackedConfig();
			}
		} else {
			createNeeded.set(true);
		}
		config.setListener(listener);
		return config;
	}

	/**
	 * Writes the settings if they changed, or always when {@code force} is set; true once the file is written.
	 */
	public static boolean save(@NotNull TrackedConfig settings, @NotNull Path path, boolean force) {
		// consumeChanged is evaluated on every call, even with force set, because it comes before
		// force in the condition.
		if (!settings.consumeChanged() && !force)
			return false;

		Map<String, Object> data = settings.toMap();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Yaml yaml = new Yaml(new Representer(options), options);
		// For settings.yml the temporary file is settings.yml.tmp in the same folder, so a failed
		// dump leaves the old file in place.
		Path temp = path.resolveSibling(path.getFileName() + ".tmp");
		try {
			// Missing parent folders are created before the temporary file is opened.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
				yaml.dump(data, writer);
			}
			Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LOG.error("Failed to write " + path, e);
			return false;
		}
	}

	@NotNull
	public static Path archiveDirectory(@NotNull Path path) {
		// The archive folder sits next to the settings file, e.g. a/settings.yml gives a/archive.
		return path.resolveSibling("archive");
	}
}
