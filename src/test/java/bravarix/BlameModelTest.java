/*
 * Checks that BlameUpdater fills a BlameModel2 from a real repository, and that FilesUpdater lists
 * the blamed commit's changed files with their change kinds. Both tests build a small repository,
 * create a BlameRequest with createBlame and set it as the model's blame position before running
 * an updater. The executor passed to an updater decides when its work runs. Runnable::run finishes
 * the work inside update(), while held::add only stores the tasks so the test can run them later.
 * The context and pool helpers supply date settings and pooled repositories with
 * TreeFilterPolicy.NONE.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameModelTest {

  @TempDir
  Path dir;

  @Test
  void updaterBringsTheBlameIntoTheModel() throws Exception {
    final GitOid first;
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // Three lines, of which bob's commit changes only the middle one.
      first = commit(git, "a.txt", "one\ntwo\nthree\n", "alice", 1_600_000_000L);
      second = commit(git, "a.txt", "one\nTWO\nthree\n", "bob", 1_600_100_000L);
    }
    // Opened after the JGit handle is closed, over the same .git directory.
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final BlameRequest request = BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo);

    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final BlameModel2 model = new BlameModel2(cache, events, context(), new Options());
    final List<String> fired = new ArrayList<>();
    // Records every event type delivered under "blame-progress-changed" so the test can check one
    // was fired.
    events.subscribe(types -> fired.addAll(types), "blame-progress-changed");
    // Runnable::run runs the blame on the calling thread, so rows are in the model when update()
    // returns.
    final BlameUpdater updater = new BlameUpdater(model, pool(), Runnable::run, () -> false, events, cache, null, null, null);

    // Setting the position computes nothing by itself: rows stay null until the updater runs.
    model.setBlamePosition(request, 1, false, true);
    assertNull(model.getBlameRows());
    updater.update();

    final List<BlameInfo> rows = model.getBlameRows();
    // Only the middle row belongs to bob; the first and last lines are unchanged since first.
    assertEquals(3, rows.size());
    assertEquals(first, rows.get(0).getCommitId());
    assertEquals(second, rows.get(1).getCommitId());
    assertEquals("bob", rows.get(1).getCommitInfo().getAuthorName());
    assertEquals(first, rows.get(2).getCommitId());
    assertTrue(fired.contains("blame-progress-changed"));
    // No title suffix remains once the blame has completed.
    assertNull(updater.getTitleSuffix());

    model.setBlameLineIndex(1);
    assertEquals(1, model.getBlameSelection().getLineIndex());
    // Texts and records come newest first: the current "TWO" from second, then the "two" it
    // replaced from first.
    assertEquals(List.of("TWO", "two"), model.getLineTexts());
    assertEquals(second, model.getLineRecords().get(0).getCommitId());
    assertEquals(first, model.getLineRecords().get(1).getCommitId());

    // a blame still running when the position returns to a cached one doesn't overwrite it
    final List<Runnable> held = new ArrayList<>();
    // held::add stores each task instead of running it, leaving the second updater's work pending.
    final BlameUpdater later = new BlameUpdater(model, pool(), held::add, () -> false, events, cache, null, null, null);
    // Moves to a blame of a.txt at first, whose job the next update leaves queued.
    model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(first, RepoPath.of("a.txt")), null, repo), 2, false, false);
    later.update();
    // Returns to the request whose blame is already in the cache before any held task has run.
    model.setBlamePosition(request, 3, false, false);
    later.update();
    // Runs every held task in queue order, including the pending blame at first.
    while (!held.isEmpty()) {
      held.remove(0).run();
    }
    // The late result did not replace the cached blame, so row 1 is still bob's line.
    assertEquals(second, model.getBlameRows().get(1).getCommitId());
    assertNull(later.getTitleSuffix());

    // the cached blame was computed without move detection, so turning it on blames again
    model.setDetectMoves(true);
    later.update();
    // Exactly one new task is queued for the repeat blame.
    assertEquals(1, held.size());
  }

  @Test
  void changedFilesOfTheBlamedCommitCarryTheirChangeKind() throws Exception {
    final GitOid second;
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // c.txt and d.txt are staged here and go into the first commit together with a.txt.
      Files.write(dir.resolve("c.txt"), "gone\n".getBytes(StandardCharsets.UTF_8));
      Files.write(dir.resolve("d.txt"), "moved\nlines\nstay\nthe\nsame\n".getBytes(StandardCharsets.UTF_8));
      git.add().addFilepattern("c.txt").addFilepattern("d.txt").call();
      commit(git, "a.txt", "one\ntwo\n", "alice", 1_600_000_000L);
      // The second commit removes c.txt, moves d.txt's content unchanged to e.txt and adds b.txt
      // next to bob's change to a.txt.
      git.rm().addFilepattern("c.txt").addFilepattern("d.txt").call();
      Files.write(dir.resolve("e.txt"), "moved\nlines\nstay\nthe\nsame\n".getBytes(StandardCharsets.UTF_8));
      Files.write(dir.resolve("b.txt"), "new\n".getBytes(StandardCharsets.UTF_8));
      git.add().addFilepattern("e.txt").addFilepattern("b.txt").call();
      second = commit(git, "a.txt", "one\nTWO\n", "bob", 1_600_100_000L);
    }
    final Repository2 repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
    final EventDispatcher events = new EventDispatcher();
    final BlameCache cache = new BlameCache();
    final BlameModel2 model = new BlameModel2(cache, events, context(), new Options());
    final SettingsRepositoryPool pool = pool();
    model.setBlamePosition(BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("a.txt")), null, repo), 1, false, true);
    new BlameUpdater(model, pool, Runnable::run, () -> false, events, cache, null, null, null).update();
    // The log target's path is the blamed commit.
    assertEquals(second, model.getLogTarget().getPath());

    // A Display exists while FilesUpdater runs and is disposed afterwards, even if update throws.
    final Display display = new Display();
    try {
      new FilesUpdater(model, pool, Runnable::run, new Disposable(null, null) {
      }, null).update();
    } finally {
      display.dispose();
    }

    final Map<String, FileChangeType> kinds = new TreeMap<>();
    for (BlameData file : model.getCommitFiles()) {
      kinds.put(file.getPath().getRelativeString(), file.getChangeKind());
    }
    // d.txt has no entry because its removal pairs with e.txt as one RENAME, keyed by the new
    // path; map equality ignores the TreeMap's order.
    assertEquals(Map.of("a.txt", FileChangeType.MODIFICATION, "b.txt", FileChangeType.ADDITION, "c.txt", FileChangeType.REMOVAL, "e.txt", FileChangeType.RENAME), kinds);
    assertEquals(second, model.getCommitTarget().getPath());
  }

  @NotNull
  private static Context context() {
    // Date settings over an empty root section; the context has no runtime and returns null for
    // it.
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

  @NotNull
  private static SettingsRepositoryPool pool() {
    // One pool per call; every acquire and release goes to it, and settings are always NONE,
    // whatever root or dialog listener is given.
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

  private GitOid commit(Git git, String path, String content, String author, long time) throws Exception {
    Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
    git.add().addFilepattern(path).call();
    // The time argument is in seconds and PersonIdent takes milliseconds; offset 0 means UTC.
    final PersonIdent ident = new PersonIdent(author, author + "@example.org", time * 1000, 0);
    final RevCommit commit = git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call();
    return IdConverter.toSha(commit.getId());
  }
}
