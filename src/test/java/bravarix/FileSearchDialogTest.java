package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSearchDialogTest {
	@TempDir
	Path dir;

	@Test
	void searchListsTheMatchingFileAndOpenHandsItOn() throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			Files.createDirectories(dir.resolve("docs"));
			Files.writeString(dir.resolve("docs/readme.txt"), "hello\n");
			Files.writeString(dir.resolve("other.md"), "other\n");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("first").call();
		}
		final Display display = UiThread.createDisplay("FileSearchDialogTest");
		try {
			final Shell shell = new Shell(display);
			shell.open();
			final ActionContext context = new ShellTracker().bindShell(shell);
			final Preferences settings = ConfigSection.createRoot();
			final Context formats = new Context() {
				public DateFormatSettings getSettings() {
					return new DateFormatSettings(settings);
				}

				public ApplicationRuntime getRuntime() {
					throw new UnsupportedOperationException();
				}
			};
			final DocumentView documentView = new DocumentViewImpl(new Document(), ColumnStateStore.load("columns", settings));
			final FileSearchDialog dialog = new FileSearchDialog(new PooledRepositoryPool(), formats, new ThreadProcessRunner(), documentView, null, context);
			final int[] result = {0};
			dialog.open(option -> result[0] = option);

			final List<Text> texts = new ArrayList<>();
			collectTexts(dialog.getShell(), texts);
			texts.get(0).setText(dir.toString());
			texts.get(1).setText("read");
			pumpUntil(display, () -> !dialog.resultTable.getRows().isEmpty());

			assertEquals(1, dialog.resultTable.getRows().size());
			assertEquals("/docs/readme.txt", dialog.resultTable.getTable().getItem(0).getText(0));
			dialog.resultTable.selectFirst();
			dialog.accept();
			assertEquals(2, result[0]);
			assertEquals(dir, dialog.getRootPath());
			assertEquals("docs/readme.txt", dialog.getSelectedRevision().getTarget().getRelativeString());
			assertTrue(dialog.getSearchQuery().pattern.equals("read"));
		} finally {
			display.dispose();
		}
	}

	private static void collectTexts(Control control, List<Text> out) {
		if (control instanceof Text)
			out.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collectTexts(child, out);
	}

	private static void pumpUntil(Display display, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}
}
