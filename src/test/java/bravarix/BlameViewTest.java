/*
 * Checks that BlameView shows a BlameModel2's blamed lines. A two-commit repository, where bob
 * changes the middle line of a.txt, is blamed through BlameUpdater with an executor that runs at
 * once. A view created in a shell on the default display is then given the model. The colors and
 * panelColors helpers fill the view's color arguments with system colors, since only the lines'
 * text and commits are checked.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameViewTest {

  @TempDir
  Path dir;

  @Test
  void blameViewShowsTheModelsLinesWithTheirCommits() throws Exception {
    final GitOid first;
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      first = commit(git, "one\ntwo\nthree\n", "alice", 1_600_000_000L);
      second = commit(git, "one\nTWO\nthree\n", "bob", 1_600_100_000L);
    }
    // Opened over the same .git directory after the JGit handle is closed.
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final BlameRequest request = BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final DateFormatSettings dates = new DateFormatSettings(ConfigSection.createRoot());
    final Context context = new Context() {
      @Override
      public DateFormatSettings getSettings() {
        return dates;
      }

      @Override
      public ApplicationRuntime getRuntime() {
        return null;
      }
    };
    final BlameModel2 model = new BlameModel2(cache, events, context, new Options());
    final PooledRepositoryPool repositories = new PooledRepositoryPool();
    final SettingsRepositoryPool pool = new SettingsRepositoryPool() {
      @Override
      public TreeFilterPolicy createSettings(Path rootDir, DialogListener2 dialogListener) {
        return TreeFilterPolicy.NONE;
      }

      @Override
      public RepositoryHandle acquire(Path rootDir, TreeFilterPolicy settings) {
        return repositories.acquire(rootDir, settings);
      }

      @Override
      public void release(RepositoryHandle repository) {
        repositories.release(repository);
      }
    };
    // No line index is given for this position.
    model.setBlamePosition(request, null, false, true);
    // Runnable::run finishes the blame inside update(), so the model has rows before the view is
    // built.
    new BlameUpdater(model, pool, Runnable::run, () -> false, events, cache, null, null, null).update();

    // Gets the existing default display or creates it.
    final Display display = Display.getDefault();
    final Shell shell = new Shell(display);
    try {
      final BlameView view = BlameView.create(shell, colors(display), new BlameOptions(new AppOptions()), context, panelColors(display));
      view.setModel(model);

      assertEquals(3, view.getLineCount());
      // The three lines are joined with newlines, without the file's final line break.
      assertEquals("one\nTWO\nthree", view.getLineSource().getTextWidget().getText());
      assertEquals(first, view.getLineAt(0).getInfo().getCommitId());
      assertEquals(second, view.getLineAt(1).getInfo().getCommitId());
      // The view keeps the model's own row object, not a copy of it.
      assertSame(model.getBlameRows().get(2), view.getLineAt(2).getInfo());
      assertEquals(2, view.lineOfRevision(2));
    } finally {
      shell.dispose();
    }
  }

  @NotNull
  private static BlameColors colors(Display display) {
    // Twenty-two colors, one per BlameColors argument, alternating white and gray by index parity;
    // system colors belong to the display and are not disposed here.
    final Color[] c = new Color[22];
    for (int i = 0; i < c.length; i++) {
      c[i] = display.getSystemColor(i % 2 == 0 ? SWT.COLOR_WHITE : SWT.COLOR_GRAY);
    }
    return new BlameColors(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21]);
  }

  @NotNull
  private static PanelColors panelColors(Display display) {
    // Black text, a gray border, and black for every token style.
    return new PanelColors() {
      @Override
      public Color getForeground() {
        return display.getSystemColor(SWT.COLOR_BLACK);
      }

      @Override
      public Color getBorderColor(Composite container) {
        return display.getSystemColor(SWT.COLOR_GRAY);
      }

      @Override
      public Color resolveColor(TokenStyle style) {
        return display.getSystemColor(SWT.COLOR_BLACK);
      }
    };
  }

  private GitOid commit(Git git, String content, String author, long time) throws Exception {
    Files.write(dir.resolve("a.txt"), content.getBytes(StandardCharsets.UTF_8));
    git.add().addFilepattern("a.txt").call();
    // The time argument is in seconds and PersonIdent takes milliseconds; offset 0 means UTC.
    final PersonIdent ident = new PersonIdent(author, author + "@example.org", time * 1000, 0);
    return IdConverter.toSha(git.commit().setMessage("a.txt").setAuthor(ident).setCommitter(ident).call().getId());
  }
}
