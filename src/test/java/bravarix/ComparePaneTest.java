package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The origin compare pane of the main window ("Origins" perspective) on a line whose origin commit changed one word,
 * inserted three lines and re-indented one line; a last commit only makes the file executable.
 */
class ComparePaneTest {
	@TempDir
	Path dir;
	private static Display display;
	private BravaRixView view;
	private StyledText before;
	private StyledText after;

	@BeforeAll
	static void createDisplay() {
		display = UiThread.createDisplay("ComparePaneTest");
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void openOriginsPerspective() throws Exception {
		final List<String> lines = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			lines.add("line " + i);
		}
		lines.set(1, "beta gamma delta");
		lines.set(30, "  indented");
		final Path repo = Files.createDirectories(dir.resolve("repo"));
		try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
			BravaRixFrameTest.commit(git, String.join("\n", lines) + "\n", "alice", 1_600_000_000L);
			lines.set(1, "beta GAMMA delta");
			lines.set(30, "    indented");
			// Three lines inserted at index 10 push the re-indented line from 30 to 33 in the
			// current text.
			lines.addAll(10, List.of("new a", "new b", "new c"));
			BravaRixFrameTest.commit(git, String.join("\n", lines) + "\n", "bob", 1_600_100_000L);
			// Only the executable bit changes, so the last commit's text equals the second
			// commit's.
			repo.resolve("a.txt").toFile().setExecutable(true);
			BravaRixFrameTest.commit(git, String.join("\n", lines) + "\n", "carol", 1_600_200_000L);
		}
		view = new BravaRixView(BravaRixFrameTest.createContext(Files.createDirectories(dir.resolve("config")), display), StandardCharsets.UTF_8);
		view.setVisible(true);
		view.getShell().setSize(1000, 800);
		view.openPath(repo.resolve("a.txt").toAbsolutePath(), null, null);
		final BlameModel2 model = view.getModel();
		BravaRixFrameTest.waitForBlame(display, model);
		action("perspective-blameOrigin").run();
		view.getPanel().getBlameView().selectLine(1);
		pumpUntil(() -> model.getOriginCandidates() != null && !model.getOriginCandidates().isEmpty() && model.getOriginProgress() < 0);
		// Runs the action on each poll until the model reports the origins view.
		pumpUntil(() -> {
			action("perspective-origins").run();
			return model.getView() == ViewMode.origins;
		});
		pumpUntil(() -> sides() != null && sides()[1].getText().contains("GAMMA"));
		before = sides()[0];
		after = sides()[1];
		// Pumps one more second so that pending events are handled before the tests read the
		// widgets.
		settle();
	}

	@AfterEach
	void close() {
		view.getShell().dispose();
	}

	@Test
	void showsOriginAndCurrentSideBySideWithTheChangedWordMarked() {
		assertEquals("beta gamma delta", before.getLine(1));
		assertEquals("beta GAMMA delta", after.getLine(1));
		assertNotNull(after.getLineBackground(1));
		assertNull(after.getLineBackground(2));
		assertNotNull(after.getLineBackground(10));
		assertEquals("GAMMA", marked(after, 1));
		assertEquals("gamma", marked(before, 1));
	}

	@Test
	void nextAndPreviousChangeWalkTheChangesOfTheFocusedPane() {
		after.setFocus();
		settle();
		final Action next = action("navigate-nextChange");
		assertTrue(next.isEnabled());
		after.setCaretOffset(0);
		for (int line : new int[] {1, 10, 10}) {
			next.run();
			assertEquals(line, after.getLineAtOffset(after.getCaretOffset()));
			// the origin side's matching line (the same index: the edits above are a changed line, the block is inserted here)
			assertEquals(after.getLinePixel(line), before.getLinePixel(line), "line " + line + " stands at the same height on both sides");
		}
		action("navigate-previousChange").run();
		assertEquals(1, after.getLineAtOffset(after.getCaretOffset()));
		assertEquals(after.getLinePixel(1), before.getLinePixel(1));
	}

	@Test
	void whitespaceOnlyChangeShowsOnlyWhenWhitespaceIsNotIgnored() {
		assertNull(after.getLineBackground(33));
		action("options-ignoreWhitespaceOnlyChanges").run();
		pumpUntil(() -> after.getLineBackground(33) != null);
		assertNotNull(after.getLineBackground(1));
	}

	@Test
	void scrollingOneSideScrollsTheOtherToTheMatchingLine() {
		after.setTopIndex(20);
		after.notifyListeners(SWT.KeyUp, new Event());
		settle();
		assertEquals(17, before.getTopIndex());
		before.setTopIndex(5);
		before.notifyListeners(SWT.KeyUp, new Event());
		settle();
		assertEquals(5, after.getTopIndex());
	}

	@Test
	void identicalTextsShowNoChange() {
		// In the history perspective both sides show the same text, since the last commit changed
		// only the file mode, so no line may be marked.
		action("perspective-history").run();
		pumpUntil(() -> sides() != null && sides()[1].getText().contains("GAMMA"));
		final StyledText[] files = sides();
		assertEquals(files[0].getText(), files[1].getText());
		for (int line = 0; line < files[1].getLineCount(); line++) {
			assertNull(files[0].getLineBackground(line));
			assertNull(files[1].getLineBackground(line));
		}
		assertFalse(view.getPanel().getFilesView().hasNext());
	}

	private static String marked(StyledText side, int line) {
		// Exactly one style range must fall inside the line; its text is returned.
		final StyleRange[] words = side.getStyleRanges(side.getOffsetAtLine(line), side.getLine(line).length());
		assertEquals(1, words.length);
		return side.getTextRange(words[0].start, words[0].length);
	}

	private Action action(String id) {
		return MainWindowJobsTest.action(view, id);
	}

	/**
	 * Returns null unless exactly two visible StyledTexts sit directly in SashForms, so callers
	 * can poll until the compare pane is shown.
	 */
	private StyledText[] sides() {
		final List<StyledText> found = new ArrayList<>();
		collect(view.getShell(), found);
		return found.size() == 2 ? found.toArray(new StyledText[0]) : null;
	}

	private static void collect(Composite parent, List<StyledText> found) {
		for (Control child : parent.getChildren()) {
			if (child instanceof StyledText text && text.getParent() instanceof SashForm && text.isVisible()) {
				found.add(text);
			} else if (child instanceof Composite composite) {
				collect(composite, found);
			}
		}
	}

	/**
	 * Fails with "timed out" after 30 seconds; it spins instead of sleeping, so the condition
	 * keeps being polled even when no events arrive.
	 */
	private static void pumpUntil(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
	}

	/**
	 * Always pumps for the full second, with no condition to stop earlier.
	 */
	private static void settle() {
		final long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
	}
}
