/*
 * Runs FileSearchDialog against a three-commit repository, in which a file is deleted and another
 * renamed into docs/. The tests check the rows found, the last commit and date shown for each
 * file, the HEAD-only scope, sorting by date, the hit limit notice and an invalid path. The last
 * test opens the search from the main view's menu and opens blame for a deleted file. Searches
 * finish asynchronously, so each test pumps the display until a condition holds or a timeout
 * passes, and then asserts.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSearchDialogTest {
	static {
		// Set in the static initializer, so the limit of 4 hits is in place before any dialog is
		// created.
		System.setProperty("search.maximumHits", "4");
	}

	@TempDir
	Path dir;
	private Path repo;
	/**
	 * Commit ids in commit order: index 0, 1 and 2 for the first, second and third commit.
	 */
	private final List<GitOid> commits = new ArrayList<>();
	private Display display;
	private Context formats;

	/** first: a.txt, old.txt, notes.md, x.md; second: old.txt deleted; third: a.txt renamed to docs/b.txt. */
	@BeforeEach
	void createRepository() throws Exception {
		// The repository sits in a subfolder, so dir itself is not a repository; the last test
		// uses this for the invalid-path message.
		repo = Files.createDirectories(dir.resolve("repo"));
		try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
			for (String name : List.of("a.txt", "old.txt", "notes.md", "x.md"))
				Files.writeString(repo.resolve(name), name + "\n");
			// Commit times are 100,000 seconds apart. The test of dates rebuilds each date from
			// the commit's index.
			commit(git, 1_600_000_000L);
			git.rm().addFilepattern("old.txt").call();
			commit(git, 1_600_100_000L);
			Files.createDirectories(repo.resolve("docs"));
			// The rename is a move plus git rm; commit's add of "." then stages docs/b.txt.
			Files.move(repo.resolve("a.txt"), repo.resolve("docs/b.txt"));
			git.rm().addFilepattern("a.txt").call();
			commit(git, 1_600_200_000L);
		}
		display = UiThread.createDisplay("FileSearchDialogTest");
		final Preferences settings = ConfigSection.createRoot();
		// Each getSettings call returns new DateFormatSettings over the same preferences.
		// getRuntime throws, so any use of the runtime fails the test.
		formats = new Context() {
			public DateFormatSettings getSettings() {
				return new DateFormatSettings(settings);
			}

			public ApplicationRuntime getRuntime() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	private void commit(Git git, long time) throws Exception {
		git.add().addFilepattern(".").call();
		final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
		commits.add(IdConverter.toSha(git.commit().setMessage("c" + time).setAuthor(ident).setCommitter(ident).call()));
	}

	/**
	 * Opens a dialog over a new shell, then fills in the repository path and pattern. Rows arrive
	 * later, so callers pump events until the table is filled.
	 */
	private FileSearchDialog searchDialog(String pattern) {
		final Shell shell = new Shell(display);
		shell.open();
		final DocumentView documentView = new DocumentViewImpl(new Document(), ColumnStateStore.load("columns", ConfigSection.createRoot()));
		final FileSearchDialog dialog = new FileSearchDialog(new PooledRepositoryPool(), formats, new ThreadProcessRunner(), documentView, null, new ShellTracker().bindShell(shell));
		dialog.open(option -> {
		});
		search(dialog.getShell(), pattern);
		return dialog;
	}

	/**
	 * Relies on widget order: the first Text found is the repository path and the second is the
	 * pattern.
	 */
	private void search(Shell shell, String pattern) {
		final List<Text> texts = new ArrayList<>();
		collect(shell, Text.class, texts);
		texts.get(0).setText(repo.toString());
		texts.get(1).setText(pattern);
	}

	private List<String> names(FileSearchDialog dialog) {
		final List<String> names = new ArrayList<>();
		for (Object row : dialog.resultTable.getRows())
			names.add(((SearchHit) row).getCommit().getPathString());
		return names;
	}

	@Test
	void searchListsCurrentAndDeletedFilesWithTheirLastCommitAndDate() {
		final FileSearchDialog dialog = searchDialog("*.txt");
		pumpUntil(() -> dialog.resultTable.getRows().size() == 3);

		assertEquals(List.of("/a.txt", "/docs/b.txt", "/old.txt"), names(dialog));
		final Table table = dialog.resultTable.getTable();
		final int[] lastCommit = {1, 2, 0};
		for (int i = 0; i < 3; i++) {
			final CommitInfo info = ((SearchHit) dialog.resultTable.getRows().get(i)).getInfo();
			assertEquals(commits.get(lastCommit[i]), info.getId());
			assertEquals(formats.getSettings().getDateFormat().format(new Date(1_600_000_000_000L + lastCommit[i] * 100_000_000L)), table.getItem(i).getText(1));
		}
	}

	@Test
	void patternWithoutMatchShowsAnEmptyList() {
		final FileSearchDialog dialog = searchDialog("*.txt");
		pumpUntil(() -> dialog.resultTable.getRows().size() == 3);
		search(dialog.getShell(), "*.java");
		// An empty result gives nothing to wait for, so the display is pumped for a fixed second
		// before the check.
		pumpUntil(() -> false, 1000);
		assertTrue(dialog.resultTable.getRows().isEmpty());
	}

	@Test
	void scopeSwitchLimitsTheSearchToHead() {
		final FileSearchDialog dialog = searchDialog("*.txt");
		pumpUntil(() -> dialog.resultTable.getRows().size() == 3);
		final List<Button> buttons = new ArrayList<>();
		collect(dialog.getShell(), Button.class, buttons);
		// notifyListeners does not change radio state, so the selection is set by hand before the
		// click fires the listener.
		for (Button button : buttons)
			if ((button.getStyle() & SWT.RADIO) != 0)
				button.setSelection(button.getText().equals("Only HEAD files"));
		click(buttons, "Only HEAD files");
		pumpUntil(() -> names(dialog).equals(List.of("/docs/b.txt")));
		assertEquals(List.of("/docs/b.txt"), names(dialog));
	}

	@Test
	void clickingTheDateColumnSortsByDate() {
		final FileSearchDialog dialog = searchDialog("*.txt");
		pumpUntil(() -> dialog.resultTable.getRows().size() == 3);
		// Sorting happens without pumping. The first click sorts ascending by date (commits 0, 1,
		// 2), and the second click reverses the order.
		dialog.resultTable.getTable().getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("/old.txt", "/a.txt", "/docs/b.txt"), names(dialog));
		dialog.resultTable.getTable().getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("/docs/b.txt", "/a.txt", "/old.txt"), names(dialog));
	}

	@Test
	void moreHitsThanTheMaximumStopThereWithANotice() {
		// With "*", more files match across history than the limit of 4, so the list stops at 4
		// and the status label shows the notice.
		final FileSearchDialog dialog = searchDialog("*");
		pumpUntil(() -> !dialog.statusLabel.getText().isEmpty() && dialog.resultTable.getRows().size() == 4);
		assertEquals(4, dialog.resultTable.getRows().size());
		assertEquals("Only the first 4 files are shown.", dialog.statusLabel.getText());
		search(dialog.getShell(), "*.txt");
		pumpUntil(() -> dialog.statusLabel.getText().isEmpty() && dialog.resultTable.getRows().size() == 3);
		assertEquals("", dialog.statusLabel.getText(), "a search under the limit drops the notice");
	}

	@Test
	void fileSearchFilesListsReadableHitsAndOpensTheSelectedOnesBlame() throws Exception {
		// End to end: the search is opened from the main view's menu, and the dialog's shell is
		// found by its title.
		final BravaRixView view = new BravaRixView(BravaRixFrameTest.createContext(Files.createDirectories(dir.resolve("config")), display), StandardCharsets.UTF_8);
		view.setVisible(true);
		final List<MenuItem> items = new ArrayList<>();
		for (MenuItem cascade : view.getShell().getMenuBar().getItems())
			for (MenuItem item : cascade.getMenu().getItems())
				items.add(item);
		items.stream().filter(item -> item.getText().startsWith("Search Files")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		Shell dialogShell = null;
		for (Shell shell : display.getShells())
			if ("Search File".equals(shell.getText()))
				dialogShell = shell;
		final List<Text> texts = new ArrayList<>();
		collect(dialogShell, Text.class, texts);
		final List<Label> labels = new ArrayList<>();
		collect(dialogShell, Label.class, labels);
		final List<Table> tables = new ArrayList<>();
		collect(dialogShell, Table.class, tables);
		final Table table = tables.get(0);

		// dir is the parent of the repository and not a repository itself, so a label must report
		// it as not valid.
		texts.get(1).setText("*.txt");
		texts.get(0).setText(dir.toString());
		final String notARepository = "Repository '" + dir + "' is not valid.";
		pumpUntil(() -> labels.stream().anyMatch(label -> label.getText().equals(notARepository)));
		assertTrue(labels.stream().anyMatch(label -> label.getText().equals(notARepository)), notARepository);

		texts.get(0).setText(repo.toString());
		pumpUntil(() -> table.getItemCount() == 3);
		// Pumps another half second so pending events are processed before the table is painted
		// into an image.
		pumpUntil(() -> false, 500);
		assertEquals("/old.txt", table.getItem(2).getText(0));
		// old.txt is deleted and sorts last; more than 10 differing pixels in its name cell show
		// that its name was drawn.
		assertTrue(inkIn(table, table.getItem(2).getBounds(0)) > 10, "the deleted file's name is drawn");
		table.setSelection(2);
		table.notifyListeners(SWT.Selection, new Event());
		final List<Button> buttons = new ArrayList<>();
		collect(dialogShell, Button.class, buttons);
		// Button texts may contain "&" for a mnemonic, so it is removed before comparing.
		final Button open = buttons.stream().filter(button -> button.getText().replace("&", "").equals("Open")).findFirst().orElseThrow();
		assertTrue(open.isEnabled());
		open.notifyListeners(SWT.Selection, new Event());

		BravaRixFrameTest.waitForBlame(display, view.getModel());
		final List<BlameInfo> rows = view.getModel().getBlameRows();
		// old.txt has a single line, last changed in the first commit, so blame shows one row from
		// that commit.
		assertEquals(1, rows.size());
		assertEquals(commits.get(0), rows.get(0).getCommitId());
	}

	/** Pixels of the cell that differ from the table's background, as the table paints itself. */
	private int inkIn(Table table, Rectangle cell) {
		// Paints the table into an image and reads the pixels. The cell's rightmost pixel at half
		// height is taken as the background, and every pixel in the cell that differs from it is
		// counted.
		final Image image = new Image(display, table.getSize().x, table.getSize().y);
		final GC gc = new GC(image);
		table.print(gc);
		gc.dispose();
		final ImageData data = image.getImageData();
		image.dispose();
		final int background = data.getPixel(cell.x + cell.width - 1, cell.y + cell.height / 2);
		int ink = 0;
		for (int x = cell.x; x < cell.x + cell.width; x++)
			for (int y = cell.y; y < cell.y + cell.height; y++)
				if (data.getPixel(x, y) != background)
					ink++;
		return ink;
	}

	private static void click(List<Button> buttons, String text) {
		buttons.stream().filter(button -> button.getText().replace("&", "").equals(text)).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first, parent before children, so list order follows the widget tree; callers rely on
	 * it when they index into the list.
	 */
	private static <T> void collect(Control control, Class<T> type, List<T> out) {
		if (type.isInstance(control))
			out.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, out);
	}

	private void pumpUntil(BooleanSupplier condition) {
		pumpUntil(condition, 20000);
	}

	/**
	 * Pumps events, sleeping briefly when none is pending, until the condition holds or the time
	 * is up. It never fails by itself, so callers assert afterwards.
	 */
	private void pumpUntil(BooleanSupplier condition, long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}
}
