/*
 * Drives the diff code directly. It covers line edits between two revisions read from a real Git
 * repository, word spans in a changed line, and copying a change between two DiffSides. It also
 * covers change navigation, whitespace modes, refusal of an edit outside the texts, and the line
 * delimiter added when the last line is taken. The DiffSides wrap plain StyledTexts in a shell on
 * the class-wide display.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareTest {

  private static Display display;

  @TempDir
  Path dir;

  @BeforeAll
  static void createDisplay() {
    display = UiThread.createDisplay("CompareTest");
  }

  @Test
  void comparesTwoRevisionsLineAndWordWiseAndTakesAChange() throws Exception {
    String before;
    String after;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      RevCommit first = commit(git, "alpha\nbeta gamma delta\nepsilon\n");
      RevCommit second = commit(git, "alpha\nbeta GAMMA delta\nepsilon\nzeta\n");
      before = read(git.getRepository(), first);
      after = read(git.getRepository(), second);
    }
    List<String> beforeLines = lines(before);
    List<String> afterLines = lines(after);

    List<Edit> edits = DiffEngine.sortEdits(DiffEngine.diff(beforeLines, afterLines, CompareOptions.DEFAULT_OPTIONS.getEquator(), false, true).getEdits());
    assertEquals(List.of(new Edit(1, 2, 1, 2), new Edit(3, 3, 3, 4)), edits);

    IndexPair<SpanAssigner, SpanAssigner> words = ModificationsComputer.compute(new SequencePair(beforeLines, afterLines), edits, Collections.emptySet(),
        CompareOptions.DEFAULT_OPTIONS, false, DiffFlags.NONE);
    assertEquals(1, words.first.getSpans(1).size());
    assertEquals("gamma", beforeLines.get(1).substring(words.first.getSpans(1).get(0)[0], words.first.getSpans(1).get(0)[1]));
    assertEquals("GAMMA", afterLines.get(1).substring(words.second.getSpans(1).get(0)[0], words.second.getSpans(1).get(0)[1]));

    Shell shell = new Shell(display);
    try {
      DiffSide left = side(shell, before, true);
      DiffSide right = side(shell, after, false);
      Edit changed = edits.get(0);
      new TextChangeApplier(changed.getBeginB(), changed.getLengthB(), right, changed.getBeginA(), changed.getLengthA(), left).run();
      assertEquals("alpha\nbeta GAMMA delta\nepsilon\n", left.getDocument().getText());

      // Built for the zeta insertion, after which the left text is edited before it runs; the
      // assertion shows it then adds nothing, so zeta is missing.
      Runnable stale = new TextChangeApplier(3, 1, right, 3, 0, left);
      left.replaceText(0, 0, "x");
      stale.run();
      assertEquals("xalpha\nbeta GAMMA delta\nepsilon\n", left.getDocument().getText());
    } finally {
      shell.dispose();
    }
  }

  @Test
  void navigatesBetweenChanges() {
    Shell shell = new Shell(display);
    try {
      List<String> a = List.of("1\n", "2\n", "3\n", "4\n", "5\n", "6\n", "7\n");
      List<String> b = List.of("1\n", "two\n", "2b\n", "3\n", "4\n", "5\n", "7\n");
      DiffSide side = side(shell, String.join("", b), false);
      Action next = ChangeNavigationAction.createNext(side);
      Action previous = ChangeNavigationAction.createPrevious(side);
      // Before any changes are set there is nowhere to go.
      assertFalse(next.isEnabled());

      side.setChanges(DiffEngine.diff(a, b, CompareOptions.DEFAULT_OPTIONS.getEquator(), false, true).getEdits());
      assertTrue(next.isEnabled());
      CaretPlacementMode.TO_FIRST_CHANGE.applyCaret(side, false);
      assertEquals(1, side.getCurrentLine());
      next.run();
      assertEquals(6, side.getCurrentLine());
      next.run();
      assertEquals(6, side.getCurrentLine());
      previous.run();
      assertEquals(1, side.getCurrentLine());
      assertFalse(side.tryNavigate(-1));
    } finally {
      shell.dispose();
    }
  }

  @Test
  void whitespaceSettingDecidesWhetherLinesDiffer() {
    List<String> a = List.of("if (x) {\n", "  call();\n", "}\n");
    List<String> b = List.of("if (x) {\n", "    call( );\n", "}\n");
    CompareOptions ignoreAll = new CompareOptions(WhitespaceMode.IGNORE_ALL, false, false, false, LanguageMode.ALPHANUMERIC, new BlockBuildOptions(false, false));
    CompareOptions ignoreEnds = new CompareOptions(WhitespaceMode.IGNORE_LEADING_AND_TRAILING, false, false, false, LanguageMode.ALPHANUMERIC, new BlockBuildOptions(false, false));
    assertEquals(1, DiffEngine.diff(a, b, CompareOptions.DEFAULT_OPTIONS.getEquator(), false, true).getEdits().size());
    assertEquals(1, DiffEngine.diff(a, b, ignoreEnds.getEquator(), true, true).getEdits().size());
    assertTrue(DiffEngine.diff(a, b, ignoreAll.getEquator(), false, false).getEdits().isEmpty());
  }

  @Test
  void editOutsideTheTextsIsRefused() {
    SequencePair pair = new SequencePair(List.of("a\n"), List.of("b\n"));
    // The edit claims two old lines while the old text has only one.
    assertThrows(AlgorithmException.class, () -> ModificationsComputer.compute(pair, List.of(new Edit(0, 2, 0, 1)), Collections.emptySet(),
        CompareOptions.DEFAULT_OPTIONS, false, DiffFlags.NONE));
  }

  @Test
  void takingTheLastLinesAddsTheMissingLineDelimiter() {
    Shell shell = new Shell(display);
    try {
      DiffSide left = side(shell, "a\nb", true);
      DiffSide right = side(shell, "a", false);
      // The right side ends without a newline, so taking b after a adds one between them.
      new TextChangeApplier(1, 1, left, 1, 0, right).run();
      assertEquals("a\nb", right.getDocument().getText());
    } finally {
      shell.dispose();
    }
  }

  private static DiffSide side(Shell shell, String text, boolean before) {
    StyledText styledText = new StyledText(shell, SWT.MULTI);
    styledText.setText(text);
    return new DiffSide(styledText, before);
  }

  private RevCommit commit(Git git, String content) throws Exception {
    Files.writeString(dir.resolve("file.txt"), content, StandardCharsets.UTF_8);
    git.add().addFilepattern("file.txt").call();
    // setSign(false) keeps any commit signing configuration out of the test.
    return git.commit().setMessage("change").setAuthor("alice", "alice@example.org").setCommitter("alice", "alice@example.org").setSign(false).call();
  }

  private static String read(Repository repo, RevCommit commit) throws Exception {
    // Finds file.txt in the commit's tree and reads its blob as UTF-8.
    try (TreeWalk walk = TreeWalk.forPath(repo, "file.txt", commit.getTree())) {
      return new String(repo.open(walk.getObjectId(0)).getBytes(), StandardCharsets.UTF_8);
    }
  }

  private static List<String> lines(String text) {
    List<String> lines = new ArrayList<>();
    // Splitting after each newline keeps the newline on its line; a final line without one is kept
    // as it is.
    for (String line : text.split("(?<=\n)")) {
      lines.add(line);
    }
    return lines;
  }
}
