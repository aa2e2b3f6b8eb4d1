/*
 * Simulates successive program starts that share one settings section, each calling
 * scheduleStartupWipe. Each call records its own temp folder, as an absolute path, under the
 * tempDirs key and deals with folders left behind by earlier starts. An empty left-over folder is
 * removed with no notice. A folder that still holds files is kept and stays registered, and it
 * raises one notification whose delete command removes the folder and its entry.
 */
package com.miratra.sc.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarix.ConfigSection;
import bravarix.NotificationItem;
import bravarix.NotificationManager;
import bravarix.PluginSettings;
import bravarix.ProcessRunner;
import bravarix.SettingsHelper;
import bravarix.Trash;

class TempDirStartupWipeTest {
	/**
	 * Runnable::run as the runner makes each scheduled task run at once on the calling thread, so
	 * its effects can be asserted right after the call.
	 */
	private final ProcessRunner runner = Runnable::run;

	@Test
	void eachStartRegistersItsTempDirAndTheNextStartRemovesItWhenEmpty(@TempDir Path root) throws Exception {
		final ConfigSection settings = ConfigSection.createRoot();
		final TempDirRegistry registry = new TempDirRegistry("tempDirs", settings);
		// The notifications are backed by plugin settings in the temporary root, with a no-op
		// callback and a fresh, unused corrupt set.
		final NotificationManager notifications = new NotificationManager(PluginSettings.load(root, () -> {}, new HashSet<>()));
		final Path firstRun = Files.createDirectory(root.resolve("run1"));
		final Path secondRun = Files.createDirectory(root.resolve("run2"));

		registry.scheduleStartupWipe(firstRun, notifications, runner);
		// After the first start, only run1 is registered.
		assertEquals(List.of(firstRun.toAbsolutePath().toString()), SettingsHelper.toList(settings.requireValue("tempDirs")));

		registry.scheduleStartupWipe(secondRun, notifications, runner);
		// The second start removes the empty run1 and replaces its entry, leaving only run2 in the
		// list.
		assertFalse(Files.exists(firstRun));
		assertEquals(List.of(secondRun.toAbsolutePath().toString()), SettingsHelper.toList(settings.requireValue("tempDirs")));
		// Removing an empty folder raises no notice.
		assertTrue(notifications.getItems(null).isEmpty());
	}

	@Test
	void aLeftOverTempDirWithFilesIsKeptAndReportedUnlessWipingIsOn(@TempDir Path root) throws Exception {
		final ConfigSection settings = ConfigSection.createRoot();
		final TempDirRegistry registry = new TempDirRegistry("tempDirs", settings);
		final NotificationManager notifications = new NotificationManager(PluginSettings.load(root, () -> {}, new HashSet<>()));
		final Path firstRun = Files.createDirectory(root.resolve("run1"));
		// A file left inside run1 is what stops the next start from removing the folder silently.
		Files.writeString(firstRun.resolve("left-over.tmp"), "x");

		registry.scheduleStartupWipe(firstRun, notifications, runner);
		// The rest of the test runs only where Trash reports itself unavailable; elsewhere JUnit
		// skips it instead of failing. The check comes after the first start so that run1 is
		// already registered.
		assumeFalse(Trash.isAvailable());
		registry.scheduleStartupWipe(Files.createDirectory(root.resolve("run2")), notifications, runner);

		// The left-over file survives the second start.
		assertTrue(Files.isRegularFile(firstRun.resolve("left-over.tmp")));
		final List<NotificationItem> items = notifications.getItems(null);
		// Exactly one notice is raised for the kept folder, and the folder stays registered.
		assertEquals(1, items.size());
		assertTrue(SettingsHelper.toList(settings.requireValue("tempDirs")).contains(firstRun.toAbsolutePath().toString()));

		// The notice's delete command removes both the folder and its entry in tempDirs.
		items.get(0).executeCommand("delete");
		assertFalse(Files.exists(firstRun));
		assertFalse(SettingsHelper.toList(settings.requireValue("tempDirs")).contains(firstRun.toAbsolutePath().toString()));
	}
}
