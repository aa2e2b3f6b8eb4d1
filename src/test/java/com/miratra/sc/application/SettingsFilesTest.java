/*
 * Round-trips ApplicationSettings through a temporary config folder. Saving writes settings.yml
 * and a fresh load reads it back. An old settings.xml is read once and moved into an archive
 * folder by the next save. A damaged settings.yml is added to the shared corrupt set, and
 * AppBootstrap turns that set into one SettingsCorruptNotification. Each load() builds a new
 * ApplicationSettings on the same folder, so a second load shows only what was saved.
 */
package com.miratra.sc.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.io.PathMapper;

import bravarix.ApplicationSettings;
import bravarix.CellRenderer2;
import bravarix.GlobalSettings;
import bravarix.NotificationItem;
import bravarix.NotificationManager;
import bravarix.NotificationType;
import bravarix.SettingsHelper;

class SettingsFilesTest {
	@TempDir
	Path dir;

	/**
	 * Files the settings loader found unreadable are added here. The set is shared by every load
	 * within one test, and JUnit creates a new test instance, and so a new set, for each test.
	 */
	private final Set<Path> corrupt = new HashSet<>();

	private ApplicationSettings load() {
		// All three folders given to ApplicationPaths are the temporary folder, and paths are
		// mapped as plain strings: toMapped stores path.toString() and toPath turns it back with
		// Path.of.
		return new ApplicationSettings(corrupt, ApplicationPaths.create(dir, dir, dir), new PathMapper() {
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

	@Test
	void freshConfigFolderGetsSettingsYmlOnSaveAndReadsItBack() {
		ApplicationSettings first = load();
		GlobalSettings prefs = first.getPreferences();
		prefs.getOptions().setFollowRenames(false);
		prefs.getProxy().setEnabled(true);
		prefs.getProxy().setPort(3128);
		prefs.getTempDirs().registerTempDir("/tmp/run1");
		prefs.getTempDirs().registerTempDir("/tmp/run2");
		// The save must come before the second load, because that load sees only what is in the
		// folder.
		first.save();

		assertTrue(Files.isRegularFile(dir.resolve("settings.yml")));
		GlobalSettings reloaded = load().getPreferences();
		assertFalse(reloaded.getOptions().getFollowRenames());
		assertTrue(reloaded.getProxy().isEnabled());
		assertEquals(3128, reloaded.getProxy().getPort());
		// The temp folders come back in the order they were registered.
		assertEquals(List.of("/tmp/run1", "/tmp/run2"), SettingsHelper.toList(reloaded.getTempDirs().store));
		// Checks that this value survives the save and the reload unchanged.
		assertEquals(prefs.defaultFileName(), reloaded.defaultFileName());
		// A readable file marks nothing as corrupt.
		assertTrue(corrupt.isEmpty());
	}

	@Test
	void oldSettingsXmlIsReadOnceAndArchivedAfterTheNextSave() throws Exception {
		// An old-format file: typed value elements inside nested obj elements, giving a machine
		// id, a stack trace flag and a proxy port.
		Files.writeString(dir.resolve("settings.xml"), """
				<obj type="settings" id="1">
				  <value name="machineId" type="String">beef</value>
				  <value name="sendStacktraces2" type="boolean">true</value>
				  <obj name="proxy" type="ProxySettings" id="2">
				    <value name="port" type="int">8081</value>
				  </obj>
				</obj>
				""");

		ApplicationSettings first = load();
		// The old file is already read on the first load, before any save.
		assertEquals("beef", first.getPreferences().defaultFileName());
		first.save();

		// After the save, the old file exists only under archive, so later loads read settings.yml
		// alone.
		assertFalse(Files.exists(dir.resolve("settings.xml")));
		assertTrue(Files.isRegularFile(dir.resolve("archive").resolve("settings.xml")));
		GlobalSettings reloaded = load().getPreferences();
		assertEquals("beef", reloaded.defaultFileName());
		// The sendStacktraces2 value from the old file shows up as isSelected().
		assertTrue(reloaded.isSelected());
		assertEquals(8081, reloaded.getProxy().getPort());
	}

	@Test
	void damagedSettingsYmlRaisesTheSettingsCorruptNotice() throws Exception {
		Path file = dir.resolve("settings.yml");
		// An unclosed flow sequence makes the YAML unparsable.
		Files.writeString(file, "options: [unclosed\n  machineId: : :\n");

		GlobalSettings prefs = load().getPreferences();
		assertEquals(Set.of(file), corrupt);
		// The damaged file is not applied, and followRenames keeps its default of true.
		assertTrue(prefs.getOptions().getFollowRenames());

		// This second load records the same path again; the set still holds one entry, which is
		// why a single notice is expected.
		NotificationManager notifications = new NotificationManager(load().getPluginSettings());
		// An empty anonymous subclass provides an instance on which showSettingsErrors can be
		// called.
		new AppBootstrap("bravarix") {
		}.showSettingsErrors(notifications, corrupt);
		List<NotificationItem> items = notifications.getItems(null);
		assertEquals(1, items.size());
		assertTrue(items.get(0) instanceof SettingsCorruptNotification);
		// The notice names the damaged file by its file name, not its full path.
		assertEquals(List.of("settings.yml"), ((SettingsCorruptNotification) items.get(0)).corruptSettingsNames);
	}

	@Test
	void aNoticeTurnedOffInNotificationsYmlStaysOffAfterTheSettingsAreSavedAndLoadedAgain() {
		// Three starts on the same folder. The first shows the notice and turns it off with
		// never-again. Starts 1 and 2 must find it suppressed, because the choice was saved with
		// the plugin settings.
		for (int start = 0; start < 3; start++) {
			ApplicationSettings settings = load();
			NotificationManager notifications = new NotificationManager(settings.getPluginSettings());
			NotificationItem notice = new NotificationItem("update-check", "version-42018", "A new build is out", NotificationType.INFO, null, true, notifications) {
				@Override
				public void apply(CellRenderer2 renderer) {
				}
			};
			notice.submit();
			// Start 0 expects a list holding just this notice; starts 1 and 2 expect an empty
			// list.
			assertEquals(start == 0 ? List.of(notice) : List.of(), notifications.getItems(null), "start " + start);
			if (start == 0)
				notice.executeCommand("never-again");
			// Saving on every pass is what carries the turned-off state to the next start.
			settings.save();
		}
	}
}
