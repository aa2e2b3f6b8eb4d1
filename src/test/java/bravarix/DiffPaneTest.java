/*
 * Builds a git repository with two commits, where line two of a.txt changes from "two" to "TWO".
 * Blame at the second commit is loaded into a BlameModel2, and the blame and files updaters run
 * synchronously. A LeftTreeModel control is then built on that model. The test checks that its two
 * StyledText children show the old and the new line, and that forward navigation succeeds exactly
 * once.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffPaneTest {

  @TempDir
  Path dir;

  @Test
  void filesViewShowsTheDiffOfTheSelectedCommitFile() throws Exception {
    // Id of the commit that changes line two; blame is positioned at this commit.
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // Times are in epoch seconds; commit turns them into milliseconds for PersonIdent.
      commit(git, "one\ntwo\nthree\n", 1_600_000_000L);
      second = commit(git, "one\nTWO\nthree\n", 1_600_100_000L);
    }
    // Opened on the .git directory after the Git handle above has been closed.
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final DateFormatSettings dates = new DateFormatSettings(ConfigSection.createRoot());
    // Context that supplies the date settings and returns a null runtime.
    final BlameModel2 model = new BlameModel2(cache, events, new Context() {
      @Override
      public DateFormatSettings getSettings() {
        return dates;
      }

      @Override
      public ApplicationRuntime getRuntime() {
        return null;
      }
    }, new Options());
    final PooledRepositoryPool pool = new PooledRepositoryPool();
    // Repository pool that forwards acquire and release to one shared PooledRepositoryPool, and
    // returns TreeFilterPolicy.NONE from createSettings without using the dialog listener.
    final SettingsRepositoryPool settings = new SettingsRepositoryPool() {
      @Override
      public TreeFilterPolicy createSettings(Path rootDir, DialogListener2 dialogListener) {
        return TreeFilterPolicy.NONE;
      }

      @Override
      public RepositoryHandle acquire(Path rootDir, TreeFilterPolicy policy) {
        return pool.acquire(rootDir, policy);
      }

      @Override
      public void release(RepositoryHandle repository) {
        pool.release(repository);
      }
    };
    model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo), 1, false, true);
    // Runnable::run as executor makes update() finish its work before it returns, so the model
    // holds the blame when the widgets are built.
    new BlameUpdater(model, settings, Runnable::run, () -> false, events, cache, null, null, null).update();

    // The Display is disposed in finally, so a failed assertion does not leave it open for later
    // tests.
    final Display display = new Display();
    try {
      new FilesUpdater(model, settings, Runnable::run, new Disposable(null, null) {
      }, null).update();
      final LeftTreeModel files = new LeftTreeModel(new ViewStyle(), new DiffViewSource(null, new ThemeSettings(ConfigSection.createRoot())), null, null, null, null, cache);
      final Composite pane = (Composite) files.createControl(new Shell(display));
      files.setModel(model);

      assertEquals(0, files.getSelectedIndex());
      assertEquals("two", ((StyledText) pane.getChildren()[0]).getLine(1));
      assertEquals("TWO", ((StyledText) pane.getChildren()[1]).getLine(1));
      // There is one entry after the first: moving forward by one succeeds once, and a second step
      // fails.
      assertTrue(files.hasNext());
      assertTrue(files.tryNavigate(1));
      assertFalse(files.tryNavigate(1));
    } finally {
      display.dispose();
    }
  }

  /**
   * Writes a.txt, stages it and commits with the same author and committer, then returns the
   * commit id converted by IdConverter.toSha.
   */
  private GitOid commit(Git git, String content, long time) throws Exception {
    Files.write(dir.resolve("a.txt"), content.getBytes(StandardCharsets.UTF_8));
    git.add().addFilepattern("a.txt").call();
    final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
    return IdConverter.toSha(git.commit().setMessage("a.txt").setAuthor(ident).setCommitter(ident).call().getId());
  }
}
