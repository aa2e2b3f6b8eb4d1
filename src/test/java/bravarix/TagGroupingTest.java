/*
 * Checks tag-grouping detection and its configuration page on a repository built per test. The
 * repository has one commit, a chosen number of lightweight v1.2.N tags and a release-a tag.
 * RepoDetectionRegistry runs detection on a single-thread executor, so the test pumps the SWT
 * queue until a condition holds, failing after 20 s. Results are read from the notifications under
 * target "bravarix" and from the taggrouping section of .git/config, which is reloaded on every
 * read. Pages are driven by filling the second-to-last Text and pressing OK.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

class TagGroupingTest {
	@TempDir
	Path temp;
	private Display display;
	private Shell shell;
	private Path root;
	private NotificationManager notifications;
	private RepoDetectionRegistry registry;

	@BeforeEach
	void setUp() throws Exception {
		display = UiThread.createDisplay("TagGroupingTest");
		shell = new Shell(display);
		shell.open();
		// The real path resolves any symlinks in the temp dir before the repository root is built
		// from it.
		root = temp.toRealPath().resolve("repo");
		notifications = new NotificationManager(PluginSettings.load(temp.resolve("config"), () -> {}, new HashSet<>()));
	}

	@AfterEach
	void tearDown() {
		display.dispose();
	}

	/**
	 * Creates the repository first and only then the registry over it; every test calls this
	 * before it detects or opens anything.
	 */
	private void createRepository(int versionTags) throws Exception {
		try (Git git = Git.init().setDirectory(root.toFile()).setInitialBranch("main").call()) {
			Files.writeString(root.resolve("a.txt"), "one\n");
			git.add().addFilepattern(".").call();
			RevCommit commit = git.commit().setMessage("first").call();
			for (int i = 0; i < versionTags; i++)
				git.tag().setName("v1.2." + i).setObjectId(commit).setAnnotated(false).call();
			git.tag().setName("release-a").setObjectId(commit).setAnnotated(false).call();
		}
		registry = new RepoDetectionRegistry(new PooledRepositoryPool(), root, TreeFilterPolicy.NONE, new ShellTracker().bindShell(shell), Executors.newSingleThreadExecutor(), () -> {});
	}

	private void detect() throws Exception {
		TagGroupingDetector.register(registry, TagGroupingDetector.createCallback(notifications, notifications.getTarget("bravarix"), TagGroupingLabels.getViewLabel(), registry));
		BasicFlag done = BasicFlag.create(true);
		// A job added after the detector that only completes the flag; waiting on it is how
		// detect() waits until the registry has reached jobs queued after the detector.
		registry.addJob((repository, state) -> listener -> done.complete());
		pumpUntil(done::isDone);
	}

	private void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// Sleeps 10 ms when no event is waiting; the final assert fails the test if the condition
		// never held within 20 s.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
		assertTrue(condition.getAsBoolean());
	}

	private FileBasedConfig gitConfig() throws Exception {
		FileBasedConfig config = new FileBasedConfig(root.resolve(".git/config").toFile(), FS.DETECTED);
		config.load();
		return config;
	}

	@Test
	void openingRepositoryWithVersionTagsSavesGroupAndPostsNotice() throws Exception {
		createRepository(120);
		detect();
		pumpUntil(() -> !notifications.getItems(notifications.getTarget("bravarix")).isEmpty());
		List<NotificationItem> items = notifications.getItems(notifications.getTarget("bravarix"));
		assertEquals(1, items.size());
		assertTrue(items.get(0) instanceof TagGroupingNotice);
		// The detected group is named v1, then a tab, then a pattern that keeps whatever follows
		// "v1.2." as the name.
		assertEquals("v1\trefs/tags/v1\\.2\\.(?<name>.*)", gitConfig().getString("taggrouping", null, "groups"));
	}

	@Test
	void adjustConfigurationOpensPageWhoseGroupIsSaved() throws Exception {
		createRepository(3);
		TagGroupingConfigPage.register(registry);
		pumpUntil(() -> findShell("Configure Tag-Grouping") != null);
		Shell page = findShell("Configure Tag-Grouping");
		// The group typed into the page replaces any detected one, as the following wait on
		// .git/config shows.
		saveGroups(page, "rel\trefs/tags/release-(?<name>.*)");
		pumpUntil(() -> {
			try {
				return "rel\trefs/tags/release-(?<name>.*)".equals(gitConfig().getString("taggrouping", null, "groups"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void mainWindowNoticeAndMenuItemOpenThePage() throws Exception {
		createRepository(120);
		AppContext context = BravaRixFrameTest.createContext(temp.resolve("window"), display);
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		view.openPath(root.resolve("a.txt"), null, null);
		NotificationManager manager = context.getNotifications();
		pumpUntil(() -> !manager.getItems(manager.getTarget("bravarix")).isEmpty());
		TagGroupingNotice notice = (TagGroupingNotice) manager.getItems(manager.getTarget("bravarix")).get(0);
		// The notice's "config" command must open the same page the menu item opens later.
		notice.executeCommand("config");
		pumpUntil(() -> findShell("Configure Tag-Grouping") != null);
		findShell("Configure Tag-Grouping").close();
		pumpUntil(() -> findShell("Configure Tag-Grouping") == null);
		// Clicks every item in the menus of the menu bar whose text starts with "Configure Ref
		// Groups".
		for (MenuItem cascade : view.getShell().getMenuBar().getItems())
			for (MenuItem item : cascade.getMenu().getItems())
				if (item.getText().startsWith("Configure Ref Groups"))
					item.notifyListeners(SWT.Selection, new Event());
		pumpUntil(() -> findShell("Configure Tag-Grouping") != null);
		saveGroups(findShell("Configure Tag-Grouping"), "rel\trefs/tags/release-(?<name>.*)");
		Table log = MainWindowJobsTest.navigationLog(view.getShell());
		// After saving the release group, the navigation log must show one row whose second column
		// reads "a, main".
		pumpUntil(() -> log.getItemCount() == 1 && "a, main".equals(log.getItem(0).getText(1)));
	}

	private void saveGroups(Shell page, String groups) {
		List<Text> texts = new ArrayList<>();
		collectTexts(page, texts);
		// The groups go into the second-to-last Text found in a depth-first walk of the page's
		// widgets.
		texts.get(texts.size() - 2).setText(groups);
		for (Button button : findButtons(page))
			if ("OK".equals(button.getText().replace("&", ""))) {
				button.notifyListeners(SWT.Selection, new Event());
				break;
			}
		// Waits until the page is disposed, so the caller sees the save after OK has been handled.
		pumpUntil(() -> page.isDisposed());
	}

	private Shell findShell(String title) {
		for (Shell s : display.getShells())
			if (!s.isDisposed() && s.isVisible() && title.equals(s.getText()))
				return s;
		return null;
	}

	private static void collectTexts(Control control, List<Text> out) {
		if (control instanceof Text)
			out.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collectTexts(child, out);
	}

	private static List<Button> findButtons(Control control) {
		List<Button> out = new ArrayList<>();
		if (control instanceof Button)
			out.add((Button) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				out.addAll(findButtons(child));
		return out;
	}

	@Test
	void fewTagsPostNoNotice() throws Exception {
		createRepository(10);
		detect();
		assertTrue(notifications.getItems(notifications.getTarget("bravarix")).isEmpty());
		// Too few tags give no notice, but the taggrouping section is still written.
		assertTrue(gitConfig().getSections().contains("taggrouping"));
	}

	@Test
	void oldRefmappingSectionIsCarriedOver() throws Exception {
		createRepository(120);
		FileBasedConfig config = gitConfig();
		// The older "refmapping" section holds a group before detection runs.
		config.setString("refmapping", null, "groups", "rel\trefs/tags/release-(?<name>.*)");
		config.save();
		detect();
		assertTrue(notifications.getItems(notifications.getTarget("bravarix")).isEmpty());
		config = gitConfig();
		assertEquals("rel\trefs/tags/release-(?<name>.*)", config.getString("taggrouping", null, "groups"));
		// Once carried over to taggrouping, the old section is removed, and no notice is posted.
		assertTrue(!config.getSections().contains("refmapping"));
	}
}
