/*
 * Runs the blame and origin steps without a window, each updater running inline through
 * Runnable::run, and checks the matches the model reports. The first test follows a line edited in
 * place and a line moved from another file, then uses GoDeeperAction to blame again at an earlier
 * commit; the second test checks that a line of the file's first commit is located as a creation.
 * context() and pool() give each test the minimal Context and repository pool that the model and
 * updaters need.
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
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OriginSearchTest {

  @TempDir
  Path dir;

  @Test
  void selectedLineLeadsToTheCommitBeforeItsChange() throws Exception {
    final GitOid first;
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // In the second commit, the middle line of b.txt is removed and appended to a.txt, while
      // "two" becomes "TWO".
      write("b.txt", "alpha\nmoved line\nomega\n");
      git.add().addFilepattern("b.txt").call();
      first = commit(git, "a.txt", "one\ntwo\nthree\n", 1_600_000_000L);
      write("b.txt", "alpha\nomega\n");
      git.add().addFilepattern("b.txt").call();
      second = commit(git, "a.txt", "one\nTWO\nthree\nmoved line\n", 1_600_100_000L);
    }
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final BlameModel2 model = new BlameModel2(cache, events, context(), new Options());
    final SettingsRepositoryPool pool = pool();
    final Display display = new Display();
    try {
      final BlameUpdater blame = new BlameUpdater(model, pool, Runnable::run, () -> false, events, cache, null, null, null);
      final OriginUpdater origins = new OriginUpdater(model, pool, Runnable::run, () -> false, null);
      final GoDeeperAction goDeeper = new GoDeeperAction(model);
      // Blames a.txt at the second commit, starting from index 1, the "TWO" line.
      model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo), 1, false, true);
      blame.update();
      origins.updateOrigin();

      final BlameHunk edited = model.getOriginCandidate().getMatch();
      assertEquals(LinesMatchType.IN_PLACE, edited.getType());
      assertEquals(new KeyedValue(first, RepoPath.of("a.txt")), edited.getToRange().getCommitId());
      assertEquals(1, edited.getToRange().getCenter());
      assertEquals(1, edited.getFromRange().getStart());
      assertEquals(1, edited.getFromRange().getEnd());

      model.setBlameLineIndex(3);
      origins.updateOrigin();
      assertEquals(2, model.getOriginCandidates().size());
      final BlameHunk moved = model.getOriginCandidate().getMatch();
      assertEquals(LinesMatchType.SIMILARITY, moved.getType());
      assertEquals(new KeyedValue(first, RepoPath.of("b.txt")), moved.getToRange().getCommitId());
      assertEquals(1, moved.getToRange().getCenter());
      assertEquals(1.0, moved.getSimilarity());

      // GoDeeperAction is checked only after this refresh by a separate OriginUpdater2.
      new OriginUpdater2(model, pool, Runnable::run, () -> false, null).refreshOrigin();
      assertTrue(goDeeper.isEnabled());
      // After go-deeper and a new blame, a.txt has three rows, row 1 belongs to the first commit,
      // and the selection is at index 1.
      goDeeper.run();
      blame.update();
      assertEquals(3, model.getBlameRows().size());
      assertEquals(first, model.getBlameRows().get(1).getCommitId());
      assertEquals(1, model.getBlameSelection().getLineIndex());
    } finally {
      display.dispose();
    }
  }

  @Test
  void lineOfTheFileCreatingCommitHasACreationMatch() throws Exception {
    final GitOid first;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      first = commit(git, "a.txt", "one\ntwo\n", 1_600_000_000L);
    }
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final BlameModel2 model = new BlameModel2(cache, events, context(), new Options());
    model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(first, RepoPath.of("a.txt")), null, repo), 1, false, true);
    new BlameUpdater(model, pool(), Runnable::run, () -> false, events, cache, null, null, null).update();

    // Row 1 ("two") comes from the only commit, the one that created the file.
    final LineRevision line = model.getBlameRows().get(1).getLineRevision();
    // The flag in the pair's second slot must be true, and the located hunk is a creation with the
    // same commit on both sides and no insertion.
    final IndexPair<BlameHunk, Boolean> located = HunkLocator.locateHunk(line, model.getBlameLineMatches().getRepository(), model.getBlameResult(), false, false);
    assertTrue(located.second);
    assertEquals(LinesMatchType.CREATION, located.first.getType());
    assertEquals(located.first.getFromRange().getCommitId(), located.first.getToRange().getCommitId());
    assertFalse(located.first.isInsertion());
  }

  /**
   * Date settings come from a fresh root config section; getRuntime gives null.
   */
  private static Context context() {
    final DateFormatSettings dates = new DateFormatSettings(ConfigSection.createRoot());
    return new Context() {
      @Override
      public DateFormatSettings getSettings() {
        return dates;
      }

      @Override
      public ApplicationRuntime getRuntime() {
        return null;
      }
    };
  }

  /**
   * Each call creates its own PooledRepositoryPool; createSettings returns NONE, and acquire and
   * release delegate to that pool.
   */
  private static SettingsRepositoryPool pool() {
    final PooledRepositoryPool pool = new PooledRepositoryPool();
    return new SettingsRepositoryPool() {
      @Override
      public TreeFilterPolicy createSettings(Path rootDir, DialogListener2 dialogListener) {
        return TreeFilterPolicy.NONE;
      }

      @Override
      public RepositoryHandle acquire(Path rootDir, TreeFilterPolicy settings) {
        return pool.acquire(rootDir, settings);
      }

      @Override
      public void release(RepositoryHandle repository) {
        pool.release(repository);
      }
    };
  }

  private void write(String path, String content) throws Exception {
    Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Writes, stages and commits one file with the same identity as author and committer; the time
   * is given in seconds and converted to milliseconds.
   */
  private GitOid commit(Git git, String path, String content, long time) throws Exception {
    write(path, content);
    git.add().addFilepattern(path).call();
    final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
    final RevCommit commit = git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call();
    return IdConverter.toSha(commit.getId());
  }
}
