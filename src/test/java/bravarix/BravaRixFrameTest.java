/*
 * Opens a file of a two-commit Git repository at its first commit through the main view, and
 * checks that the finished blame gives every line to that commit rather than to the head.
 * createContext assembles the application context much as the start does, on a fresh config
 * folder. waitForBlame pumps the SWT event loop until the blame is detailed or 30 seconds pass.
 * commit writes a.txt and commits it. ComparePaneTest reuses all three helpers.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;
import com.miratra.bravarix.AppIcons;
import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class BravaRixFrameTest {
	@TempDir
	Path dir;

	/**
	 * Static, so the theme, table model and icons are set up only on the first createContext call
	 * in the JVM; later calls skip that setup even when they pass a different Display.
	 */
	private static boolean uiInitialized;

	/** The context the start creates after the licence check, on a fresh config folder. */
	static AppContext createContext(Path config, Display display) throws Exception {
		if (!uiInitialized) {
			uiInitialized = true;
			BravaRixTheme.applyTheme(display);
			TableModel.initialize(display);
			AppIcons.init();
		}
		// All three application roots point at the same temporary folder.
		final ApplicationPaths paths = ApplicationPaths.create(config, config, config);
		final LicenseInfo license = LicenseInfo.create(paths.getDefaultDir(), "license", LicenseProvider.NONE);
		license.setDirectory(config);
		license.loadLicense();
		// Identity mapper: a mapped path is just the path's string form, and the string turns back
		// into the same path.
		final ApplicationSettings settings = new ApplicationSettings(new HashSet<>(), paths, new PathMapper() {
			@Override
			public Path toPath(String mappedPath) {
				return Path.of(mappedPath);
			}

			@Override
			public String toMapped(Path path) {
				return path.toString();
			}
		});
		final AppContext context = new AppContext(paths, license, settings, new VmOptions(config.resolve("bravarix.properties")),
				new NotificationManager(settings.getPluginSettings()), -1, new ThreadProcessRunner(), display);
		// the start makes the tray icon before any window; it keeps the program alive when the last window closes
		TrayIconFactory.create(context.getMainWindow(), AppIcons.getIcons(), null, context.getFileTree());
		return context;
	}

	/** Whether the model shows a finished blame, not an earlier stage whose lines have no origin yet. */
	static boolean blameDone(BlameModel2 model) {
		return model.getBlameRows() != null && model.getBlameResult().isDetailed();
	}

	/**
	 * Returns quietly on timeout, so callers must assert on the model themselves; sleep blocks
	 * until the next event when the queue is empty.
	 */
	static void waitForBlame(Display display, BlameModel2 model) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!blameDone(model) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void openedFileShowsTheBlameOfTheAnchorCommit() throws Exception {
		final Path repo = Files.createDirectories(dir.resolve("repo"));
		final GitOid first;
		final GitOid second;
		try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
			first = commit(git, "one\ntwo\nthree\n", "alice", 1_600_000_000L);
			second = commit(git, "one\nTWO\nthree\n", "bob", 1_600_100_000L);
		}
		final Path config = Files.createDirectories(dir.resolve("config"));
		final Display display = UiThread.createDisplay("BravaRixFrameTest");
		try {
			final AppContext context = createContext(config, display);
			final BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
			view.setVisible(true);
			// Anchors the view at the first commit, passing its hex id from JGit's
			// AnyObjectId.name().
			view.openPath(repo.resolve("a.txt").toAbsolutePath(), ((AnyObjectId) first).name(), 2);

			final BlameModel2 model = view.getModel();
			waitForBlame(display, model);
			final List<BlameInfo> rows = model.getBlameRows();
			assertNotNull(rows);
			assertEquals(3, rows.size());
			for (BlameInfo row : rows) {
				assertEquals(first, row.getCommitId(), "the anchor commit is blamed, not the head " + second);
			}
		} finally {
			display.dispose();
		}
	}

	/**
	 * Overwrites a.txt with the whole content, stages it and commits with the same identity as
	 * author and committer; time is given in seconds and turned into milliseconds, with a zero
	 * time zone offset.
	 */
	static GitOid commit(Git git, String content, String author, long time) throws Exception {
		Files.write(git.getRepository().getWorkTree().toPath().resolve("a.txt"), content.getBytes(StandardCharsets.UTF_8));
		git.add().addFilepattern("a.txt").call();
		final PersonIdent ident = new PersonIdent(author, author + "@example.com", time * 1000, 0);
		return IdConverter.toSha(git.commit().setMessage("change by " + author).setAuthor(ident).setCommitter(ident).call());
	}
}
