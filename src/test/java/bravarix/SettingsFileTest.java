/*
 * Tests SettingsFile persistence in a temporary folder through a subclass that exposes its
 * inherited settings tree. A second instance on the same folder reads back what the first flushed,
 * an old settings.xml is imported and moved into the archive folder on the next save, a RecentList
 * round-trips, and a damaged YAML file is reported through the shared corrupt set while reads fall
 * back to defaults.
 */
package bravarix;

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

class SettingsFileTest {
	@TempDir
	Path dir;

	/**
	 * Paths of settings files that failed to parse; every TestSettings in a test adds to this one
	 * set.
	 */
	private final Set<Path> corrupt = new HashSet<>();

	private static final class TestSettings extends SettingsFile {
		TestSettings(Path dir, Set<Path> corrupt) {
			// Settings are kept in settings.yml inside the given folder.
			super(dir.resolve("settings.yml"), () -> {
			}, corrupt);
		}

		TrackedConfig root() {
			return settings;
		}
	}

	@Test
	void freshFolderWritesSettingsOnSaveAndReadsThemBack() throws Exception {
		TestSettings first = new TestSettings(dir, corrupt);
		first.root().putBoolean("licenseAgreementConfirmed", true);
		first.root().putInt("port", 4332);
		first.root().putLong("prevCheckTime", 1_700_000_000_000L);
		first.root().ensureChild("uiSettings").putBoolean("loadGravatars", false);
		SettingsHelper.writeCollection("tempDirs", List.of("/tmp/a", "/tmp/b"), first.root());
		first.flush(false);

		assertTrue(Files.isRegularFile(dir.resolve("settings.yml")));
		// A fresh instance sees only what flush wrote to settings.yml, so each value checks the
		// round trip of one type.
		TestSettings second = new TestSettings(dir, corrupt);
		assertTrue(second.root().getBoolean("licenseAgreementConfirmed", false));
		assertEquals(4332, second.root().getInt("port", 0));
		assertEquals(1_700_000_000_000L, second.root().getLong("prevCheckTime", 0));
		assertFalse(second.root().getChild("uiSettings").getBoolean("loadGravatars", true));
		assertEquals(List.of("/tmp/a", "/tmp/b"), SettingsHelper.readStrings("tempDirs", new java.util.ArrayList<>(), second.root()));
		assertTrue(corrupt.isEmpty());
	}

	@Test
	void oldXmlIsReadOnceAndArchivedAfterTheNextSave() throws Exception {
		// The XML holds typed values, a nested object and a list; after import they become plain
		// keys, a child section and a string list.
		Files.writeString(dir.resolve("settings.xml"), """
				<obj type="settings" id="1">
				  <value name="machineId" type="String">beef</value>
				  <value name="sendStacktraces2" type="boolean">true</value>
				  <obj name="updateCheck" type="UpdatePrefs" id="2">
				    <value name="checkedBuild" type="int">41</value>
				  </obj>
				  <collection name="tempDirs" type="list">
				    <value type="String">/var/tmp/x</value>
				  </collection>
				</obj>
				""");

		TestSettings loaded = new TestSettings(dir, corrupt);
		assertEquals("beef", loaded.root().get("machineId", null));
		loaded.flush(false);

		// The save moves settings.xml into the archive folder beside settings.yml, and a reload
		// from YAML alone still has the imported values.
		assertFalse(Files.exists(dir.resolve("settings.xml")));
		assertTrue(Files.isRegularFile(SettingsIO.archiveDirectory(dir.resolve("settings.yml")).resolve("settings.xml")));
		TestSettings reloaded = new TestSettings(dir, corrupt);
		assertTrue(reloaded.root().getBoolean("sendStacktraces2", false));
		assertEquals(41, reloaded.root().getChild("updateCheck").getInt("checkedBuild", 0));
		assertEquals(List.of("/var/tmp/x"), SettingsHelper.readStrings("tempDirs", new java.util.ArrayList<>(), reloaded.root()));
	}

	@Test
	void recentListSurvivesSaveAndReload() {
		TestSettings first = new TestSettings(dir, corrupt);
		RecentList recent = new RecentList();
		recent.addFirst("/repo/a.txt", 10);
		recent.addFirst("/repo/b.txt", 10);
		// Re-adding a.txt moves it to the front without a duplicate, so the expected order is a
		// then b.
		recent.addFirst("/repo/a.txt", 10);
		// The list is given to first's tree under recentFiles before flush(true); a new list reads
		// the items back with loadAll.
		recent.load("recentFiles", first.root());
		first.flush(true);

		RecentList reloaded = new RecentList();
		reloaded.loadAll("recentFiles", new TestSettings(dir, corrupt).root());
		assertEquals(List.of("/repo/a.txt", "/repo/b.txt"), reloaded.getItems());
	}

	@Test
	void damagedSettingsFileIsReportedAsCorrupt() throws Exception {
		Path file = dir.resolve("settings.yml");
		// The YAML cannot be parsed, yet construction succeeds, adds the file's path to corrupt
		// and leaves the tree empty, so get returns the given default.
		Files.writeString(file, "options: [unclosed\n  machineId: : :\n");

		TestSettings settings = new TestSettings(dir, corrupt);
		assertEquals(Set.of(file), corrupt);
		assertEquals("fallback", settings.root().get("machineId", "fallback"));
	}
}
