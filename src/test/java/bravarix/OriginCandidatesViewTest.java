/*
 * Builds a two-commit Git repository where one line is removed from b.txt and reappears at the end
 * of a.txt, blames a.txt at the second commit, and checks that the origin-candidates tree shows
 * the candidates and selects the one the blame model picked. Data goes from the repository through
 * BlameUpdater into BlameModel2; OriginUpdater fills the model's candidate list, and the view's
 * tree is refreshed from the model with updateFromModel. Every updater runs with Runnable::run, so
 * each step is finished before the next line runs.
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
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OriginCandidatesViewTest {

  @TempDir
  Path dir;

  @Test
  void showsTheLineOriginCandidatesWithTheModelsChoiceSelected() throws Exception {
    // Assigned inside the try so the Git handle is closed before the repository is opened again
    // for blaming.
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // The middle line of b.txt is in the first commit only; the second commit drops it from
      // b.txt and appends the same text to a.txt, which gives that a.txt line a match in another
      // file.
      write("b.txt", "alpha\nmoved line\nomega\n");
      git.add().addFilepattern("b.txt").call();
      // b.txt is already staged, so this commit carries both files; the two timestamps are 100,000
      // seconds apart.
      commit(git, "a.txt", "one\ntwo\nthree\n", 1_600_000_000L);
      write("b.txt", "alpha\nomega\n");
      git.add().addFilepattern("b.txt").call();
      second = commit(git, "a.txt", "one\nTWO\nthree\nmoved line\n", 1_600_100_000L);
    }
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final DateFormatSettings dates = new DateFormatSettings(ConfigSection.createRoot());
    // The Context supplies only date settings; getRuntime gives null.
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
    final PooledRepositoryPool repositories = new PooledRepositoryPool();
    // createSettings ignores its arguments and returns NONE; acquire and release both go to the
    // one PooledRepositoryPool above, so handles are returned to the pool that gave them out.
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
    // Disposed in the finally block so that a failed assertion does not leave the display open for
    // later tests.
    final Display display = new Display();
    try {
      final Shell shell = new Shell(display);
      final Preferences preferences = ConfigSection.createRoot();
      final OriginCandidatesView view = new OriginCandidatesView(model, ColumnStateStore.load("columns", preferences), preferences, new PropertyValue(Boolean.TRUE));
      // createControl returns only the top control, so the Tree is searched for inside it.
      final Tree tree = findTree(view.createControl(shell));
      model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo), 1, false, true);
      new BlameUpdater(model, pool, Runnable::run, () -> false, events, cache, null, null, null).update();
      // Origins are computed for the starting line, then again after moving to index 3, the
      // appended moved line (zero-based: one, TWO, three, moved line).
      final OriginUpdater origins = new OriginUpdater(model, pool, Runnable::run, view, null);
      origins.updateOrigin();
      model.setBlameLineIndex(3);
      origins.updateOrigin();

      // The tree shows the model's state only after this call, so the assertions come after it.
      view.updateFromModel(model);
      // The moved line has two candidates; the selected row must hold the same candidate object
      // the model chose (assertSame, not equals), and that choice is the similarity match.
      assertEquals(2, model.getOriginCandidates().size());
      assertEquals(1, tree.getSelectionCount());
      assertSame(model.getOriginCandidate(), ((CandidateNode) tree.getSelection()[0].getData()).getCandidate());
      assertEquals(LinesMatchType.SIMILARITY, model.getOriginCandidate().getMatch().getType());
    } finally {
      display.dispose();
    }
  }

  /**
   * Depth-first search in child order; returns the first Tree found, or null if there is none.
   */
  private static Tree findTree(Control control) {
    if (control instanceof Tree)
      return (Tree) control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren()) {
        final Tree tree = findTree(child);
        if (tree != null)
          return tree;
      }
    return null;
  }

  private void write(String path, String content) throws Exception {
    Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Writes and stages the file, then commits with the same identity as author and committer; the
   * time is given in seconds, converted to milliseconds, with zone offset 0.
   */
  private GitOid commit(Git git, String path, String content, long time) throws Exception {
    write(path, content);
    git.add().addFilepattern(path).call();
    final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
    final RevCommit commit = git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call();
    return IdConverter.toSha(commit.getId());
  }
}
