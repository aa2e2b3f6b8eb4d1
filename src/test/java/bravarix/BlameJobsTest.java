/*
 * Drives blame end to end through a BravaRixView window on one SWT display that the whole class
 * shares. Before each window opens, follow-renames and whitespace-only-change ignoring are
 * switched on. Each test builds a fresh four-line repository under dir/repo, opens new.txt at a
 * revision and waits for the model's rows. It then checks the commit, author and getLineA index of
 * chosen rows. Menu toggles rerun the blame while the display runs, so those tests pump events
 * until the rows change. Error cases wait for a dialog by its title and close it.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

/** Blames a file renamed and changed by two authors through the main window, as the start opens it. */
class BlameJobsTest {
	@TempDir
	Path dir;
	private Path repo;
	private GitOid first;
	private GitOid second;
	private GitOid third;
	/**
	 * Created once before all tests and disposed after them; every window and clipboard in the
	 * class lives on it.
	 */
	private static Display display;
	/**
	 * Shared by all tests, so options changed through a menu in one test stay set in this context
	 * for the next.
	 */
	private static AppContext context;
	/**
	 * A new window per test, closed again in close().
	 */
	private BravaRixView view;

	@BeforeAll
	static void start(@TempDir Path config) throws Exception {
		display = UiThread.createDisplay("BlameJobsTest");
		context = BravaRixFrameTest.createContext(config, display);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	@BeforeEach
	void openWindow() throws Exception {
		repo = Files.createDirectories(dir.resolve("repo"));
		try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
			first = commit(git, "old.txt", "one\ntwo\nthree\nfour\n", "alice", 1_600_000_000L);
			git.rm().addFilepattern("old.txt").call();
			second = commit(git, "new.txt", "one\nTWO\nthree\nfour\n", "bob", 1_600_100_000L);
			third = commit(git, "new.txt", "one\nTWO\nthree  \nfour\nfive\n", "alice", 1_600_200_000L);
		}
		// Both options are set on every open, so each test starts with them on, whatever an
		// earlier toggle left in the shared context.
		context.getAppOptions().setFollowRenames(true);
		context.getAppOptions().setIgnoreWhitespaceOnlyChanges(true);
		view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
	}

	@AfterEach
	void close() {
		// Disposing the shell closes the window so the next test opens a fresh view.
		view.getShell().dispose();
	}

	@Test
	void blameAtHeadGivesEachLineItsCommitAuthorDateAndOriginalLine() {
		// With no revision given, five rows come back, which is the content of third.
		final List<BlameInfo> rows = blame(null);
		assertEquals(5, rows.size());
		assertLine(rows.get(0), first, "alice", 0);
		assertEquals(1_600_000_000_000L, rows.get(0).getCommitInfo().getAuthorDate().getTime());
		assertLine(rows.get(1), second, "bob", 1);
		assertLine(rows.get(4), third, "alice", 4);
		// strip drops any line ending or surrounding whitespace the line text carries before
		// comparing.
		assertEquals("TWO", rows.get(1).getLineRevision().getText(StandardCharsets.UTF_8).strip());
	}

	@Test
	void blameAtOlderCommitGivesThatRevisionsLines() {
		// The revision is passed as the commit's hex name, the way a typed revision string would
		// arrive.
		final List<BlameInfo> rows = blame(((AnyObjectId) second).name());
		assertEquals(4, rows.size());
		assertLine(rows.get(1), second, "bob", 1);
		assertLine(rows.get(3), first, "alice", 3);
	}

	@Test
	void followRenamesKeepsTheFirstCommitOfLinesFromBeforeTheRename() {
		assertLine(blame(null).get(0), first, "alice", 0);
		toggle("Follow Renames");
		// Both checks are needed: row 0 must have switched to bob's commit and the blame must be
		// done, or a partial or earlier result could pass.
		pumpUntil(() -> rowOf(0) != null && second.equals(rowOf(0).getCommitId()) && BravaRixFrameTest.blameDone(view.getModel()));
		assertLine(rowOf(0), second, "bob", 0);
	}

	@Test
	void ignoreWhitespacePassesOverWhitespaceOnlyChange() {
		assertLine(blame(null).get(2), first, "alice", 2);
		toggle("Ignore Whitespace-Only Changes");
		pumpUntil(() -> rowOf(2) != null && third.equals(rowOf(2).getCommitId()) && BravaRixFrameTest.blameDone(view.getModel()));
		assertLine(rowOf(2), third, "alice", 2);
	}

	@Test
	void fileOutsideRepositoryOrUnknownRevisionEndsInTheCodesError(@TempDir Path outside) throws Exception {
		// A file outside any repository ends in a dialog titled "Open".
		view.openPath(Files.writeString(outside.resolve("x.txt"), "x\n").toAbsolutePath(), null, null);
		closeDialog("Open");
		// An unknown commit for new.txt ends in a "Command Failed" dialog.
		view.openAt(repo, new KeyedValue(IdConverter.parseSha("0123456789012345678901234567890123456789"), RepoPath.of("new.txt")), null);
		closeDialog("Command Failed");
		// Neither failure leaves blame rows in the model.
		assertNull(view.getModel().getBlameRows());
	}

	@Test
	void copyShaOfTheBlameViewsMenuPutsTheLinesCommitIdOnTheClipboard() {
		blame(null);
		final BlameView blameView = view.getPanel().getBlameView();
		// The view fills its items while events are dispatched, so the test waits until row 1,
		// bob's line, exists.
		pumpUntil(() -> blameView.getGroupItem().itemAt(1) != null);
		final MenuBuilder builder = new MenuBuilder(false, view.getShell());
		// Builds the panel's context menu for that single row; its first item must be "Copy SHA".
		view.getPanel().createContextMenu().fillMenu(builder, List.of(blameView.getGroupItem().itemAt(1)));
		final MenuItem copy = builder.getMenu().getItem(0);
		assertEquals("Copy SHA", copy.getText());
		copy.notifyListeners(SWT.Selection, new Event());
		final Clipboard clipboard = new Clipboard(display);
		// The clipboard holds the hex name of second, the commit owning row 1.
		assertEquals(((AnyObjectId) second).name(), clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		// Drains pending events before close() disposes the shell.
		while (display.readAndDispatch()) {
		}
	}

	private List<BlameInfo> blame(String revision) {
		view.openPath(repo.resolve("new.txt").toAbsolutePath(), revision, null);
		BravaRixFrameTest.waitForBlame(display, view.getModel());
		return view.getModel().getBlameRows();
	}

	private void closeDialog(String title) {
		final Shell[] dialog = {null};
		// Scans all shells on each pass and keeps the last visible one with the title, for up to
		// the pump's time limit.
		pumpUntil(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					dialog[0] = shell;
				}
			}
			return dialog[0] != null;
		});
		// Fails here, naming the title, if no such dialog appeared before the wait ended.
		assertNotNull(dialog[0], title);
		dialog[0].close();
	}

	private BlameInfo rowOf(int index) {
		final List<BlameInfo> rows = view.getModel().getBlameRows();
		// Gives null while rows are absent or too short, so pump conditions can poll without
		// throwing.
		return rows != null && rows.size() > index ? rows.get(index) : null;
	}

	private void toggle(String text) {
		// Searches every top-level menu; cascades without a menu are skipped through the empty
		// array.
		for (MenuItem cascade : view.getShell().getMenuBar().getItems()) {
			final Menu menu = cascade.getMenu();
			for (MenuItem item : menu != null ? menu.getItems() : new MenuItem[0]) {
				// Matches by prefix and acts on the first match only.
				if (item.getText().startsWith(text)) {
					// notifyListeners doesn't change the check state, so the selection is flipped
					// by hand before the event is fired.
					item.setSelection(!item.getSelection());
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
		// Reached only when no menu item starts with the given text.
		throw new AssertionError("no menu item " + text);
	}

	private void pumpUntil(BooleanSupplier condition) {
		// Waits at most 30 seconds and then returns quietly; the caller's own assertions report a
		// timeout.
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeps briefly only when no event was waiting, so queued events are handled without
			// delay.
			if (!display.readAndDispatch()) {
				Monitor2.sleep(0.01);
			}
		}
	}

	private static void assertLine(BlameInfo row, GitOid commit, String author, int originalLine) {
		assertEquals(commit, row.getCommitId());
		assertEquals(author, row.getCommitInfo().getAuthorName());
		assertEquals(originalLine, row.getLineRevision().getLineA());
	}

	private GitOid commit(Git git, String path, String content, String author, long time) throws Exception {
		Files.write(repo.resolve(path), content.getBytes(StandardCharsets.UTF_8));
		git.add().addFilepattern(path).call();
		// The time argument is in seconds and PersonIdent takes milliseconds; offset 0 means UTC.
		final PersonIdent ident = new PersonIdent(author, author + "@example.com", time * 1000, 0);
		return IdConverter.toSha(git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call());
	}
}
