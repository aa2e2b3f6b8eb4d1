/*
 * Drives the full main window over a small repository built before each test, and waits for its
 * background work by pumping the SWT event loop until the model reaches an expected state. Tests
 * select a blame line or read the commit-files table, then check what the model and widgets show:
 * the moved-lines candidate leading into b.txt of the first commit, the change kinds of the three
 * files in the second commit, and a creation match for a root-commit line. The Display and
 * AppContext are shared by all tests; each test gets a fresh repository and window, and the window
 * is disposed after the test.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

/** Origins of lines of a block moved from b.txt to a.txt and edited (line 4), through the main window. */
class OriginJobsTest {
	/**
	 * Per-test temporary folder; the repository is created in its repo subfolder.
	 */
	@TempDir
	Path dir;
	/**
	 * Id of the root commit; movedOf and the assertions compare against it.
	 */
	private GitOid first;
	/**
	 * Created once in start and disposed in stop, so every test runs on this one display.
	 */
	private static Display display;
	private static AppContext context;
	private BravaRixView view;

	@BeforeAll
	static void start(@TempDir Path config) throws Exception {
		// The configuration folder is a separate temporary directory from the per-test repository
		// folder.
		display = UiThread.createDisplay("OriginJobsTest");
		context = BravaRixFrameTest.createContext(config, display);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	@BeforeEach
	void openWindow() throws Exception {
		final Path repo = Files.createDirectories(dir.resolve("repo"));
		try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
			// The second commit removes these three moved lines from b.txt and appends them to
			// a.txt at indices 3 to 5, with the middle one edited, so index 4 is the edited moved
			// line.
			write(repo, "b.txt", "alpha\nmoved line one\nmoved line two\nmoved line three\nomega\n");
			first = commit(git, repo, "a.txt", "one\ntwo\nthree\n", 1_600_000_000L);
			write(repo, "b.txt", "alpha\nomega\n");
			// c.txt is new in the second commit, so that commit changes three files: a.txt and
			// b.txt modified, c.txt added.
			write(repo, "c.txt", "new\n");
			commit(git, repo, "a.txt", "one\ntwo\nthree\nmoved line one\nmoved line two + 0; // edited\nmoved line three\n", 1_600_100_000L);
		}
		view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		view.getShell().setSize(1000, 800);
		view.openPath(repo.resolve("a.txt").toAbsolutePath(), null, null);
		// Waits until the blame is done, so every test starts from a finished blame.
		BravaRixFrameTest.waitForBlame(display, view.getModel());
	}

	@AfterEach
	void close() {
		// Only the window is disposed; the shared display stays for the next test.
		view.getShell().dispose();
	}

	@Test
	void movedLinesCandidateInTheOtherFileShowsTheOriginCommitsLines() {
		// Index 4 is the edited moved line; movedCandidate waits until a candidate pointing into
		// b.txt of the first commit appears.
		final OriginCandidate moved = movedCandidate(selectLine(4));
		final Tree tree = candidatesTree();
		// The row is found by object identity among the top-level rows and their direct children.
		final TreeItem item = treeItems(tree).stream().filter(i -> i.getData() instanceof CandidateNode n && n.getCandidate() == moved).findFirst().orElseThrow();
		tree.setSelection(item);
		// setSelection does not notify Selection listeners in SWT, so the event is sent by hand.
		tree.notifyListeners(SWT.Selection, new Event());
		final BlameModel2 model = view.getModel();
		// The origin lines load in the background; the wait also requires that the loaded lines
		// belong to b.txt at the first commit, not to an earlier selection.
		pumpUntil(() -> model.getOriginCandidate() == moved && model.getOriginLinesView() != null
				&& new KeyedValue(first, RepoPath.of("b.txt")).equals(model.getOriginLinesView().getRepository().getKey()));
		assertEquals(new KeyedValue(first, RepoPath.of("b.txt")), model.getOriginLinesView().getRepository().getKey());
		// Five lines: b.txt as it was in the first commit.
		assertEquals(5, model.getOriginLinesView().getLines().size());
	}

	@Test
	void changedFilesOfTheSelectedCommitShowTheirChangeKind() {
		final BlameModel2 model = view.getModel();
		// Three files, matching the second commit's changes.
		pumpUntil(() -> model.getCommitFiles() != null && model.getCommitFiles().size() == 3);
		// The files table is the first one whose first row holds BlameData.
		final Table files = (Table) find(view.getShell(), c -> c instanceof Table t && t.getItemCount() > 0 && t.getItem(0).getData() instanceof BlameData);
		assertNotNull(files);
		final List<String> rows = new ArrayList<>();
		for (TableItem item : files.getItems()) {
			rows.add(item.getText(0) + " " + item.getText(1));
		}
		// Sorted by natural order, so the check does not depend on the table's row order.
		rows.sort(null);
		assertEquals(List.of("a.txt modification", "b.txt modification", "c.txt addition"), rows);
	}

	@Test
	void lineOfTheRootCommitHasNoFurtherOrigin() {
		final List<OriginCandidate> candidates = selectLine(0);
		assertEquals(first, view.getModel().getBlameRows().get(0).getCommitId());
		assertEquals(1, candidates.size());
		final BlameHunk match = candidates.get(0).getMatch();
		assertEquals(LinesMatchType.CREATION, match.getType());
		// For a creation match, the from and to ranges name the same commit.
		assertEquals(match.getFromRange().getCommitId(), match.getToRange().getCommitId());
	}

	/**
	 * Selects the line in the blame view and pumps until the match key is on that line, the
	 * candidate list is non-empty and progress is negative; the state text built by the first
	 * supplier becomes the failure message on timeout.
	 */
	private List<OriginCandidate> selectLine(int line) {
		final BlameModel2 model = view.getModel();
		view.getPanel().getBlameView().selectLine(line);
		pumpUntil(() -> "line " + line + ": " + model.getLinesMatchKey() + " " + model.getOriginCandidates() + " " + model.getOriginProgress(), () -> Integer.valueOf(line).equals(model.getLinesMatchKey().getLineIndex()) && model.getOriginCandidates() != null
				&& !model.getOriginCandidates().isEmpty() && model.getOriginProgress() < 0);
		return model.getOriginCandidates();
	}

	/**
	 * Pumps until movedOf finds the moved candidate in the model's current list, then returns it.
	 */
	private OriginCandidate movedCandidate(List<OriginCandidate> candidates) {
		pumpUntil(() -> "candidates: " + view.getModel().getOriginCandidates(), () -> movedOf(view.getModel().getOriginCandidates()) != null);
		return movedOf(view.getModel().getOriginCandidates());
	}

	/**
	 * Returns the first candidate whose match targets b.txt at the first commit; candidates with
	 * no match are skipped, and null means none was found.
	 */
	private OriginCandidate movedOf(List<OriginCandidate> candidates) {
		for (OriginCandidate candidate : candidates) {
			final BlameHunk match = candidate.getMatch();
			if (match != null && new KeyedValue(first, RepoPath.of("b.txt")).equals(match.getToRange().getCommitId())) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The candidates tree is the first Tree whose first row holds a CandidateNode.
	 */
	private Tree candidatesTree() {
		return (Tree) find(view.getShell(), c -> c instanceof Tree t && t.getItemCount() > 0 && t.getItem(0).getData() instanceof CandidateNode);
	}

	/**
	 * Collects top-level items and their direct children only, two levels deep.
	 */
	private static List<TreeItem> treeItems(Tree tree) {
		final List<TreeItem> items = new ArrayList<>();
		for (TreeItem item : tree.getItems()) {
			items.add(item);
			items.addAll(List.of(item.getItems()));
		}
		return items;
	}

	/**
	 * Depth-first: each child is tested before the search goes into it; returns null if nothing
	 * matches.
	 */
	private static Control find(Composite parent, Predicate<Control> match) {
		for (Control child : parent.getChildren()) {
			if (match.test(child)) {
				return child;
			}
			final Control found = child instanceof Composite composite ? find(composite, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void pumpUntil(BooleanSupplier condition) {
		pumpUntil(() -> "timed out", condition);
	}

	/**
	 * Dispatches one event per loop; when the queue is empty it pauses briefly. It fails with the
	 * state text once 30 seconds have passed.
	 */
	private void pumpUntil(java.util.function.Supplier<String> state, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, state);
			if (!display.readAndDispatch()) {
				Monitor2.sleep(0.01);
			}
		}
	}

	private static void write(Path repo, String path, String content) throws Exception {
		Files.write(repo.resolve(path), content.getBytes(StandardCharsets.UTF_8));
	}

	private static GitOid commit(Git git, Path repo, String path, String content, long time) throws Exception {
		write(repo, path, content);
		git.add().addFilepattern(".").call();
		// The second add, with setUpdate, also stages changes and removals of tracked files, so
		// the commit matches the working tree.
		git.add().addFilepattern(".").setUpdate(true).call();
		final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
		return IdConverter.toSha(git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call());
	}
}
