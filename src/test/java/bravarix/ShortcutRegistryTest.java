/*
 * Checks that rebinding a key stroke through ShortcutRegistry's saver takes effect on the live
 * action at once, is written to accelerators.yml on save, and is read back by a new registry built
 * on freshly loaded settings. Clearing the binding afterwards removes it again. The test creates a
 * Display first and disposes it in a finally block, whatever rebind() throws.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class ShortcutRegistryTest {
	@TempDir
	Path dir;

	private ApplicationSettings load() {
		// Every load() points all three application paths at the same temp dir, and uses a path
		// mapper that turns strings into paths and back unchanged, so a second load reads exactly
		// the files the first one saved.
		return new ApplicationSettings(new HashSet<>(), ApplicationPaths.create(dir, dir, dir), new PathMapper() {
			@Override
			public Path toPath(String mappedPath) {
				return Path.of(mappedPath);
			}

			@Override
			public String toMapped(Path path) {
				return path.toString();
			}
		});
	}

	/**
	 * An action with a fixed id and an empty body, so populate has a live action to attach a
	 * shortcut to.
	 */
	private static final class Command extends Action {
		Command(ActionId id) {
			setId(id);
		}

		@Override
		protected void doPerform() {
		}
	}

	@Test
	void reboundStrokeReachesTheLiveActionAndSurvivesARestart() throws Exception {
		Display display = UiThread.createDisplay("ShortcutRegistryTest");
		try {
			rebind();
		} finally {
			display.dispose();
		}
	}

	private void rebind() throws Exception {
		ApplicationSettings settings = load();
		ShortcutRegistry registry = new ShortcutRegistry(settings);
		Command preferences = new Command(BaseMenu.PREFERENCES);
		// Registering the action here is what lets replaceAll push the new stroke onto it; the
		// assert on getShortcut depends on it.
		registry.populate(preferences);

		Descriptor stroke = Descriptor.of(SWT.CTRL | SWT.ALT, 'p');
		Map<ActionId, Descriptor> changes = new HashMap<>();
		changes.put(BaseMenu.PREFERENCES, stroke);
		registry.getSaver().replaceAll(changes);
		assertEquals(stroke, preferences.getShortcut());

		settings.save();
		assertTrue(Files.readString(dir.resolve("accelerators.yml")).contains("options-preferences"));
		ApplicationSettings restartedSettings = load();
		ShortcutRegistry restarted = new ShortcutRegistry(restartedSettings);
		assertEquals(stroke, restarted.getSaver().getKeyStroke(BaseMenu.PREFERENCES));

		// A null value in the change map clears the binding, so getKeyStroke then returns null.
		changes.put(BaseMenu.PREFERENCES, null);
		restarted.getSaver().replaceAll(changes);
		assertNull(restarted.getSaver().getKeyStroke(BaseMenu.PREFERENCES));
		restartedSettings.save();
	}
}
