/*
 * Drives the main window end to end on a small Git repository built fresh for each test. The tests
 * cover opening a file, blaming commits picked in the navigation log, following an origin line
 * deeper, back and forward navigation, perspectives and toggles, the register dialog and a survey
 * notice. Each test opens a BravaRixView whose config lives in the temporary folder, then pumps
 * the shared Display until the blame is done and the log has the expected commit count. Menu
 * actions are found by id through the menu bar, and clicks are sent as MouseUp or Selection events
 * rather than real input.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

/**
 * The main window's jobs on a repository with three commits of a.txt (alice, bob, carol), a tag and a branch,
 * with the window created as the start creates it after the licence check; some jobs add commits on top first.
 */
class MainWindowJobsTest {
	/**
	 * A fresh folder per test holds both the repo and the config, so remembered settings carry
	 * over only between windows of the same test.
	 */
	@TempDir
	Path dir;
	/**
	 * One display for the whole class, created before any test and disposed after all of them;
	 * every helper pumps it.
	 */
	private static Display display;
	/**
	 * Ids of the three commits of a.txt, set before each test and compared against what the window
	 * shows.
	 */
	private GitOid alice;
	private GitOid bob;
	private GitOid carol;

	@BeforeEach
	void createRepository() throws Exception {
		try (Git git = Git.init().setDirectory(dir.resolve("repo").toFile()).call()) {
			// Times are in seconds; bob's 1_600_100_000 is later expected as 1_600_100_000_000 ms
			// in the author date.
			alice = BravaRixFrameTest.commit(git, "one\ntwo\nthree\nfour\n", "alice", 1_600_000_000L);
			git.tag().setName("v1").call();
			bob = BravaRixFrameTest.commit(git, "one\nTWO\nthree\nfour\n", "bob", 1_600_100_000L);
			git.branchCreate().setName("feature").call();
			carol = BravaRixFrameTest.commit(git, "one\nTWO\nthree\nFOUR\nfive\n", "carol", 1_600_200_000L);
		}
	}

	@BeforeAll
	static void createDisplay() {
		display = UiThread.createDisplay("MainWindowJobsTest");
	}

	@AfterEach
	void closeWindows() {
		// Every shell on the display is disposed, dialogs included, then events are pumped for
		// half a second so disposal and pending async work finish before the next test.
		for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
			shell.dispose();
		}
		settle();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@Test
	void goDeeperBlamesTheOriginOfTheSelectedLine() throws Exception {
		final BravaRixView view = openWindow();
		final BlameModel2 model = view.getModel();
		// The blameOrigin perspective adds an origin view; selecting line index 1 (TWO, from bob)
		// makes the model compute that line's origin.
		action(view, "perspective-blameOrigin").run();
		view.getPanel().getBlameView().selectLine(1);
		pumpUntil(() -> model.getOriginLinesView() != null && model.getOriginLinesView().getSelection() != null);
		click(cell(view, true));
		// Going deeper moves the blame to alice's commit, whose a.txt has four lines.
		pumpUntil(() -> alice.equals(model.getBlamePosition().getCommitId().getKey()) && BravaRixFrameTest.blameDone(model));
		assertEquals(4, model.getBlameRows().size());
	}

	@Test
	void blameAtAHeadThatDidNotChangeTheFileShowsEachLinesCommitAuthorAndDate() throws Exception {
		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			// The extra commit touches only b.txt, so HEAD did not change a.txt, yet each line
			// must still show the commit, author and date that last changed it.
			commitOther(git, "b.txt", 1_600_300_000L);
		}
		final List<BlameInfo> rows = openWindow().getModel().getBlameRows();
		assertEquals(5, rows.size());
		assertEquals(bob, rows.get(1).getCommitId());
		assertEquals("bob", rows.get(1).getCommitInfo().getAuthorName());
		assertEquals(1_600_100_000_000L, rows.get(1).getCommitInfo().getAuthorDate().getTime());
	}

	@Test
	void goDeeperToAnOriginCommitThatDidNotChangeTheOriginFile() throws Exception {
		final GitOid added;
		final KeyedValue origin;
		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			// b.txt gets the three lines that later move into a.txt, committed as added; the next
			// commit touches only c.txt, so b.txt is unchanged there, and that commit with path
			// b.txt is where the origin is expected.
			Files.writeString(dir.resolve("repo/b.txt"), "alpha\nmoved line one\nmoved line two\nmoved line three\nomega\n");
			added = commitOther(git, "b.txt", 1_600_300_000L);
			origin = new KeyedValue(commitOther(git, "c.txt", 1_600_400_000L), RepoPath.of("b.txt"));
			// b.txt loses the three lines and is staged, then committed together with dave's
			// change that appends them to a.txt, a move across files; the d.txt commit keeps HEAD
			// off a change to a.txt.
			Files.writeString(dir.resolve("repo/b.txt"), "alpha\nomega\n");
			git.add().addFilepattern("b.txt").call();
			BravaRixFrameTest.commit(git, "one\nTWO\nthree\nFOUR\nfive\nmoved line one\nmoved line two\nmoved line three\n", "dave", 1_600_500_000L);
			commitOther(git, "d.txt", 1_600_600_000L);
		}
		// a.txt's log has four commits: alice, bob, carol and dave.
		final BravaRixView view = openWindow("a.txt", 4);
		final BlameModel2 model = view.getModel();
		action(view, "perspective-blameOrigin").run();
		// Line index 6 is moved line two, whose origin lies in b.txt at the c.txt commit.
		view.getPanel().getBlameView().selectLine(6);
		pumpUntil(() -> model.getOriginLinesView() != null && origin.equals(model.getOriginLinesView().getRepository().getKey()) && model.getOriginLinesView().getSelection() != null);
		click(cell(view, true));
		pumpUntil(() -> origin.equals(model.getBlameSelection().getCommitId()) && BravaRixFrameTest.blameDone(model));
		// Blame at the origin shows b.txt's five lines, and row 2 (moved line two) comes from
		// added.
		assertEquals(5, model.getBlameRows().size());
		assertEquals(added, model.getBlameRows().get(2).getCommitId());
		assertEquals(2, model.getBlameSelection().getLineIndex(), "the line beyond b.txt's end goes to its origin line");
		// Candidates are computed after the blame, so this waits until the model's lines match the
		// blamed location before reading them.
		pumpUntil(() -> model.getBlameLocation().equals(model.getLinesMatchKey()) && model.getOriginCandidates() != null);
		assertEquals(List.of(RepoPath.of("b.txt")), model.getOriginCandidates().stream().map(candidate -> candidate.getFile().getPath()).toList(), "the origin line's own candidates");
	}

	@Test
	void followRenamesLogListsTheCommitsOfTheEarlierNameAndBlamesUnderIt() throws Exception {
		final GitOid dave;
		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			Files.writeString(dir.resolve("repo/0.txt"), "0\n");
			git.add().addFilepattern("0.txt").call();
			dave = BravaRixFrameTest.commit(git, "one\nTWO\nthree\nFOUR\nFIVE\n", "dave", 1_600_300_000L);
			// a.txt is moved to b.txt on disk and unstaged; commitOther then keeps the moved
			// content and commits b.txt, which makes a rename commit.
			Files.move(dir.resolve("repo/a.txt"), dir.resolve("repo/b.txt"));
			git.rm().setCached(true).addFilepattern("a.txt").call();
			commitOther(git, "b.txt", 1_600_400_000L);
			commitOther(git, "c.txt", 1_600_500_000L);
		}
		// With follow renames on, b.txt's log lists five entries: the rename and the four commits
		// made under the name a.txt.
		final BravaRixView view = openWindow("b.txt", 5);
		pickAndBlame(view, 1);
		// The log is newest first, so row 1 is dave's commit, the last before the rename, and the
		// blame opens there under the earlier name a.txt.
		assertEquals(new KeyedValue(dave, RepoPath.of("a.txt")), view.getModel().getBlamePosition().getCommitId());
	}

	@Test
	void blameOfTheCommitPickedInTheNavigationLog() throws Exception {
		final BravaRixView view = openWindow();
		final BlameModel2 model = view.getModel();
		pickAndBlame(view, 1);
		assertEquals(bob, model.getBlamePosition().getCommitId().getKey());
		assertEquals(bob, model.getBlameRows().get(1).getCommitId());
		assertEquals(ViewMode.blame, model.getView());
	}

	@Test
	void navigationLogShowsBranchAndTagLabelsWithATagGroupAsOneLabel() throws Exception {
		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			// v1.1 is a second tag on alice's commit next to v1; the taggrouping setting maps a
			// group name to a tag pattern, separated by a tab.
			git.tag().setName("v1.1").setObjectId(git.getRepository().parseCommit(IdConverter.toObjectId(alice))).call();
			final StoredConfig config = git.getRepository().getConfig();
			config.setString("taggrouping", null, "groups", "v\trefs/tags/(?<name>v.*)");
			config.save();
		}
		final Table log = navigationLog(openWindow().getShell());
		// Labels are filled in after the rows appear, so this waits until bob's row has its branch
		// label.
		pumpUntil(() -> !log.getItem(1).getText(1).isEmpty());
		assertEquals("feature", log.getItem(1).getText(1));
		// The grouped tags on alice's row are joined into the single label v1.1 ... v1.
		assertEquals("v1.1 ... v1", log.getItem(2).getText(1));
	}

	@Test
	void navigationLogShowsEachTagWithNoTagGrouping() throws Exception {
		final Table log = navigationLog(openWindow().getShell());
		pumpUntil(() -> !log.getItem(1).getText(1).isEmpty());
		// Without grouping, alice's row shows just its one tag.
		assertEquals("v1", log.getItem(2).getText(1));
	}

	@Test
	void backAndForwardReturnToEachEarlierPosition() throws Exception {
		final BravaRixView view = openWindow();
		final BlameModel2 model = view.getModel();
		// Back is disabled at the first position; picking bob and then alice adds two positions,
		// so back goes to bob and then to the starting carol, and forward retraces to bob and
		// alice.
		assertFalse(action(view, "navigate-back").isEnabled());
		pickAndBlame(view, 1);
		pickAndBlame(view, 2);
		action(view, "navigate-back").run();
		pumpUntil(() -> bob.equals(model.getBlamePosition().getCommitId().getKey()));
		action(view, "navigate-back").run();
		pumpUntil(() -> carol.equals(model.getBlamePosition().getCommitId().getKey()));
		assertFalse(action(view, "navigate-back").isEnabled());
		action(view, "navigate-forward").run();
		pumpUntil(() -> bob.equals(model.getBlamePosition().getCommitId().getKey()));
		action(view, "navigate-forward").run();
		pumpUntil(() -> alice.equals(model.getBlamePosition().getCommitId().getKey()));
		assertFalse(action(view, "navigate-forward").isEnabled());
	}

	@Test
	void perspectivesAndTogglesChangeTheWindowAndAreRemembered() throws Exception {
		BravaRixView view = openWindow();
		final BravaRixFrame frame = view.getPanel();
		action(view, "perspective-blameOrigin").run();
		// Settling lets the layout apply before shown checks sizes.
		settle();
		assertTrue(shown(frame.getBlameView().getControl()) && shown(frame.getOriginView().getControl()));
		action(view, "perspective-blameSimple").run();
		settle();
		assertTrue(shown(frame.getBlameView().getControl()) && !shown(frame.getOriginView().getControl()));
		action(view, "perspective-history").run();
		settle();
		assertFalse(shown(frame.getBlameView().getControl()));
		// The history perspective hides the blame view and puts the model in diff mode.
		assertEquals(ViewMode.diff, view.getModel().getView());

		// Each toggle is flipped once and its prior state recorded; the checks after the loop show
		// that follow renames, ignore whitespace and line numbers start out on.
		final String[] toggles = {"view-lineHistory", "view-lineNumbers", "view-highlightBlameChanges", "view-highlightOriginChanges", "view-toolbar", "options-followRenames",
				"options-showOnRefs", "options-extendLineToBlock", "options-optimizeCreationOrigins", "options-ignoreWhitespaceOnlyChanges"};
		final boolean[] before = new boolean[toggles.length];
		// Width of the blame view's table with line numbers shown, compared once the line-number
		// toggle is off.
		final int numbered = frame.getBlameView().table.getSize().x;
		for (int i = 0; i < toggles.length; i++) {
			final Action toggle = action(view, toggles[i]);
			before[i] = toggle.isSelected();
			toggle.run();
			assertNotEquals(before[i], toggle.isSelected(), toggles[i]);
		}
		assertFalse(view.getModel().isFollowRenames());
		assertFalse(view.getModel().isIgnoreWhitespace());
		assertFalse(frame.isShowLineNumbers());
		settle();
		assertTrue(frame.getBlameView().table.getSize().x < numbered, "the blame column drops its line numbers");
		view.getShell().dispose();
		settle();

		// A new window built from the same config folder must show every flipped toggle in its new
		// state.
		view = openWindow();
		for (int i = 0; i < toggles.length; i++) {
			assertNotEquals(before[i], action(view, toggles[i]).isSelected(), toggles[i] + " is remembered");
		}
	}

	@Test
	void restoredLineHistoryShowsItsPaneWithinTheWindow() throws Exception {
		BravaRixView view = openWindow();
		action(view, "view-lineHistory").run();
		view.getShell().dispose();
		settle();
		// The line history pane now comes from restored settings.
		view = openWindow();
		settle();
		// The pane is found by its heading text, and its bounds, mapped to display coordinates,
		// must lie within the window's client area, which the union check proves when the union
		// equals the window.
		final Control pane = find(view.getShell(), c -> c instanceof StyledText t && t.getText().equals("Line History")).getParent();
		final Rectangle window = display.map(view.getShell(), null, view.getShell().getClientArea());
		assertTrue(shown(pane));
		assertEquals(window, window.union(display.map(pane.getParent(), null, pane.getBounds())));
	}

	@Test
	void originsPerspectiveOpensBothSidesAtTheSelectedChange() throws Exception {
		final StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			lines.append("line ").append(i).append(i >= 89 && i <= 111 ? " -" : "").append('\n');
		}
		try (Git git = Git.open(dir.resolve("repo").toFile())) {
			BravaRixFrameTest.commit(git, lines.toString().replace(" -", ""), "dave", 1_600_300_000L);
			BravaRixFrameTest.commit(git, "new\nnew\nnew\n" + lines, "erin", 1_600_400_000L);
		}
		final BravaRixView view = openWindow("a.txt", 5);
		final BlameModel2 model = view.getModel();
		action(view, "perspective-blameOrigin").run();
		view.getPanel().getBlameView().selectLine(103);
		pumpUntil(() -> model.getOriginLinesView() != null && model.getOriginLinesView().getSelection() != null);
		action(view, "perspective-origins").run();
		final List<StyledText> sides = new java.util.ArrayList<>();
		pumpUntil(() -> {
			sides.clear();
			// The predicate always returns false after adding each visible StyledText placed
			// directly in a SashForm, so find walks the whole tree and collects both diff sides in
			// order.
			find(view.getShell(), c -> c instanceof StyledText t && t.getParent() instanceof org.eclipse.swt.custom.SashForm && t.isVisible() && !sides.add(t));
			return sides.size() == 2 && sides.get(1).getText().contains("line 100 -");
		});
		settle();
		final int top = sides.get(1).getTopIndex();
		// The newer side must show line index 92, where the change starts, within its visible rows
		// (client height divided by line height); the origin side starts three lines earlier,
		// offsetting the three prepended lines.
		assertTrue(top <= 92 && 92 < top + sides.get(1).getClientArea().height / sides.get(1).getLineHeight(), "the change opens in view: " + top);
		assertEquals(top - 3, sides.get(0).getTopIndex(), "the origin side opens at the matching line");
	}

	@Test
	void helpRegisterOpensTheRegisterDialog() throws Exception {
		final BravaRixView view = openWindow();
		action(view, "help-register").run();
		settle();
		boolean shown = false;
		for (org.eclipse.swt.widgets.Shell shell : view.getShell().getShells()) {
			// The register dialog is recognised as a visible child shell holding a Request License
			// button.
			shown |= shell.isVisible() && find(shell, c -> c instanceof org.eclipse.swt.widgets.Button b && b.getText().equals("Request License")) != null;
		}
		assertTrue(shown);
	}

	@Test
	void postedNoticeShowsOverTheViewsAndItsSurveyOpensOverTheWindow() throws Exception {
		final BravaRixView view = openWindow();
		view.getShell().setSize(800, 800);
		final Survey survey = Survey.read(new ByteArrayInputStream("id=s1\nmessage=Quick survey\nurl=http://localhost:1/survey\n".getBytes(StandardCharsets.UTF_8)));
		((AppContext) view.getPanel().session).getUpdater().licensing.showSurvey(survey, new UpdatePrefs());
		pumpUntil(() -> find(view.getShell(), c -> c instanceof StyledText t && t.getText().startsWith("Quick survey")) != null);
		settle();
		final StyledText notice = (StyledText) find(view.getShell(), c -> c instanceof StyledText t && t.getText().startsWith("Quick survey"));
		final Rectangle bounds = display.map(notice, null, notice.getClientArea());
		final Rectangle window = display.map(view.getShell(), null, view.getShell().getClientArea());
		assertEquals(window, window.union(bounds), "the notice lies within the window");
		// Placing the cursor at the notice's centre and asking which control lies under it checks
		// that no other view sits on top.
		display.setCursorLocation(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		settle();
		assertEquals(notice, display.getCursorControl(), "no view covers the notice");

		// The MouseUp goes one character into the Take link, nudged a pixel or two so it falls
		// inside the text rather than on its edge.
		final Point link = notice.getLocationAtOffset(notice.getText().indexOf("Take") + 1);
		final Event up = new Event();
		up.button = 1;
		up.x = link.x + 1;
		up.y = link.y + 2;
		notice.notifyListeners(SWT.MouseUp, up);
		settle();
		// The survey form is the shell titled with the survey's message, and its bounds must lie
		// within the main window's.
		final Shell form = Arrays.stream(display.getShells()).filter(s -> "Quick survey".equals(s.getText())).findFirst().orElseThrow();
		assertEquals(view.getShell().getBounds(), view.getShell().getBounds().union(form.getBounds()), "the survey opens over its window");
	}

	private BravaRixView openWindow() throws Exception {
		// Opens a.txt, whose log holds the three base commits.
		return openWindow("a.txt", 3);
	}

	private BravaRixView openWindow(String file, int commits) throws Exception {
		// Each window of a test reuses the same config folder, which is how settings are
		// remembered between windows.
		final AppContext context = BravaRixFrameTest.createContext(Files.createDirectories(dir.resolve("config")), display);
		final BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		view.getShell().setSize(1000, 800);
		view.openPath(dir.resolve("repo").resolve(file).toAbsolutePath(), null, null);
		// Returns only once the blame is done and the log lists exactly the given number of
		// commits; a wrong count spins until pumpUntil times out.
		pumpUntil(() -> BravaRixFrameTest.blameDone(view.getModel()) && navigationLog(view.getShell()).getItemCount() == commits);
		return view;
	}

	/** Commits another file than the blamed one, written unless it is there. */
	private static GitOid commitOther(Git git, String path, long time) throws Exception {
		// Existing content is kept so callers can write or move the file first; otherwise the
		// file's text is its own path.
		if (!Files.exists(git.getRepository().getWorkTree().toPath().resolve(path))) {
			Files.writeString(git.getRepository().getWorkTree().toPath().resolve(path), path);
		}
		git.add().addFilepattern(path).call();
		// Author and committer share one fixed identity at offset 0, with the time converted from
		// seconds to milliseconds; the commit message is the path.
		final PersonIdent ident = new PersonIdent("erin", "erin@example.com", time * 1000, 0);
		return IdConverter.toSha(git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call());
	}

	/**
	 * setSelection alone sends no event, so Selection is fired by hand; then the test waits for
	 * the model's commit file to be the picked commit, settles, and clicks the cell outside the
	 * blame view to blame it.
	 */
	private void pickAndBlame(BravaRixView view, int row) {
		final BlameModel2 model = view.getModel();
		final Table log = navigationLog(view.getShell());
		log.setSelection(row);
		log.notifyListeners(SWT.Selection, new Event());
		// The row's data is the JGit RevCommit, converted to the id type the model uses.
		final GitOid picked = IdConverter.toSha((org.eclipse.jgit.revwalk.RevCommit) log.getItem(row).getData());
		pumpUntil(() -> model.getCommitFile() != null && picked.equals(model.getCommitFile().getKey().getKey()));
		// the log's listeners pick the file under its name at that commit once the commit's files are in
		settle();
		click(cell(view, false));
		pumpUntil(() -> picked.equals(model.getBlamePosition().getCommitId().getKey()) && BravaRixFrameTest.blameDone(model));
	}

	/**
	 * Dispatches events until the condition holds and fails with timed out after 30 s; when the
	 * queue is empty it spins briefly, so results posted to the display from other threads are
	 * seen quickly.
	 */
	private void pumpUntil(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
	}

	/**
	 * Pumps for a fixed 500 ms whatever the state, for layouts and async updates that no condition
	 * can wait on.
	 */
	private void settle() {
		final long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
	}

	static Action action(BravaRixView view, String id) {
		// Fails the test with the id as message if no menu item carries the action.
		final Action action = action(view.getShell().getMenuBar(), id);
		assertNotNull(action, id);
		return action;
	}

	/**
	 * Depth-first search of menu items and their submenus, comparing the id's string form; the
	 * first match wins and null means none.
	 */
	private static Action action(Menu menu, String id) {
		for (MenuItem item : menu.getItems()) {
			final Action action = ActionControls.getAction(item);
			if (action != null && action.getId() != null && id.equals(action.getId().toString())) {
				return action;
			}
			final Action found = item.getMenu() != null ? action(item.getMenu(), id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Picks the first control whose class is nested in CellRenderer, choosing by whether it shares
	 * a parent with the blame view's control.
	 */
	private static Control cell(BravaRixView view, boolean inBlameView) {
		return find(view.getShell(), c -> c.getClass().getEnclosingClass() == CellRenderer.class
				&& (c.getParent() == view.getPanel().getBlameView().getControl().getParent()) == inBlameView);
	}

	/**
	 * The first Table in the shell's tree is taken as the navigation log.
	 */
	static Table navigationLog(Composite parent) {
		return (Table) find(parent, c -> c instanceof Table);
	}

	/**
	 * Depth-first search that tests each child before descending into it; returns null when
	 * nothing matches.
	 */
	private static Control find(Composite parent, java.util.function.Predicate<Control> match) {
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

	/**
	 * The event carries button 1 and no coordinates, so the listener sees position 0,0.
	 */
	private static void click(Control cell) {
		final Event event = new Event();
		event.button = 1;
		cell.notifyListeners(SWT.MouseUp, event);
	}

	private static boolean shown(Control control) {
		// A control counts as shown only if it and each ancestor below the shell are visible with
		// non-zero width and height.
		return control.isVisible() && control.getSize().x > 0 && control.getSize().y > 0 && (control.getParent() instanceof org.eclipse.swt.widgets.Shell || shown(control.getParent()));
	}
}
