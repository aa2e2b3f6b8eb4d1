/*
 * Tests BlameGenerator against a three-commit repository that is rebuilt in a temporary directory
 * before each test. In that history old.txt is removed and new.txt is added with one line changed,
 * then a later commit adds trailing whitespace and appends a line. The blame helper builds a
 * BlameRequest with createBlame and runs a generator with the chosen rename, move and whitespace
 * flags. It keeps the result reported at the mergesFinished phase. assertLine then checks one
 * line's commit id, author name and getLineA index.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameGeneratorTest {

  @TempDir
  Path dir;
  /**
   * Opened over the same .git directory once the JGit handle that built the history is closed.
   */
  private Repository2 repo;
  /**
   * Ids of the three setup commits in the order they were made, used as the expected owners of
   * blamed lines.
   */
  private GitOid first;
  private GitOid second;
  private GitOid third;

  @BeforeEach
  void createRepository() throws Exception {
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      // old.txt and new.txt share five of their six lines, which is what lets rename following
      // carry unchanged lines back to this commit.
      first = commit(git, "old.txt", "one\ntwo\nthree\nfour\nfive\nsix\n", "alice", 1_600_000_000L);
      git.rm().addFilepattern("old.txt").call();
      // Relative to old.txt only line index 1 differs ("two" becomes "TWO"), and this commit is
      // bob's.
      second = commit(git, "new.txt", "one\nTWO\nthree\nfour\nfive\nsix\n", "bob", 1_600_100_000L);
      third = commit(git, "new.txt", "one\nTWO\nthree  \nfour\nfive\nsix\nseven\n", "alice", 1_600_200_000L);
    }
    repo = new Repository2(new FileRepository(dir.resolve(".git").toFile()), TreeFilterPolicy.NONE);
  }

  @Test
  void blameAtHeadAttributesEachLine() throws Exception {
    final BlameLines lines = blame(third, true, false);
    assertEquals(7, lines.getLineCount());
    assertLine(lines, 0, first, "alice", 0);
    assertLine(lines, 1, second, "bob", 1);
    assertLine(lines, 2, third, "alice", 2);
    assertLine(lines, 6, third, "alice", 6);
    // The commit helper was given 1_600_000_000 seconds and stores milliseconds, so the date reads
    // back with three extra zeros.
    assertEquals(1_600_000_000_000L, lines.getLine(0).getCommit().getInfo().getAuthorDate().getTime());
    assertEquals("two", lines.getLine(1).getReplacedRevision().getText(StandardCharsets.UTF_8));
  }

  @Test
  void blameAtOlderCommitGivesItsLines() throws Exception {
    final BlameLines lines = blame(second, true, false);
    assertEquals(6, lines.getLineCount());
    assertLine(lines, 1, second, "bob", 1);
    assertLine(lines, 2, first, "alice", 2);
  }

  @Test
  void followRenamesKeepsFirstCommit() throws Exception {
    assertLine(blame(third, true, false), 0, first, "alice", 0);
    assertLine(blame(third, false, false), 0, second, "bob", 0);
  }

  @Test
  void ignoreWhitespacePassesOverWhitespaceChange() throws Exception {
    assertLine(blame(third, true, true), 2, first, "alice", 2);
  }

  @Test
  void mergedLinesKeepTheirBranchCommit() throws Exception {
    final GitOid base;
    final GitOid side;
    final GitOid main;
    final GitOid merge;
    try (Git git = Git.open(dir.toFile())) {
      base = commit(git, "m.txt", "1\n2\n3\n4\n", "alice", 1_600_300_000L);
      git.checkout().setCreateBranch(true).setName("side").call();
      side = commit(git, "m.txt", "1\ntwo\n3\n4\n", "bob", 1_600_400_000L);
      git.checkout().setName("master").call();
      main = commit(git, "m.txt", "1\n2\n3\nfour\n", "alice", 1_600_500_000L);
      // NO_FF makes the merge record a merge commit with both branches as parents, and HEAD is
      // then read as that commit.
      git.merge().include(git.getRepository().resolve("side")).setFastForward(MergeCommand.FastForwardMode.NO_FF).setMessage("merge").call();
      merge = IdConverter.toSha(git.getRepository().resolve("HEAD"));
    }
    final BlameLines lines = blame(merge, "m.txt", true, false, false);
    // The merge commit itself changes no line, so each line keeps the commit of the branch that
    // last changed it.
    assertLine(lines, 0, base, "alice", 0);
    assertLine(lines, 1, side, "bob", 1);
    assertLine(lines, 3, main, "alice", 3);
  }

  @Test
  void trackedMovesKeepTheLinesCommit() throws Exception {
    final GitOid moved;
    try (Git git = Git.open(dir.toFile())) {
      // Moves "one" from the top to the bottom, so every other line shifts up by one and the moved
      // line lands at index 6.
      moved = commit(git, "new.txt", "TWO\nthree  \nfour\nfive\nsix\nseven\none\n", "bob", 1_600_300_000L);
    }
    // With move tracking, the moved line is matched to its old index 0 and traced back to first.
    assertLine(blame(moved, "new.txt", true, true, false), 6, first, "alice", 0);
    // Without move tracking, the same line counts as new in moved at its new index 6.
    assertLine(blame(moved, "new.txt", true, false, false), 6, moved, "bob", 6);
  }

  @Test
  void missingRepositoryFileOrRevisionEndInTheCodesOwnErrors(@TempDir Path outside) throws Exception {
    // A directory outside any repository gives null rather than an exception.
    assertNull(RepositoryHandle.findWorkingTree(outside, Environment.fs));
    // Commit second has no missing.txt, which fails with DetectionException.
    assertThrows(DetectionException.class, () -> BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(second, RepoPath.of("missing.txt")), null, repo));
    // A well-formed id that names no object in this repository fails with CommandException
    // instead.
    final GitOid unknown = IdConverter.parseSha("0123456789012345678901234567890123456789");
    assertThrows(CommandException.class, () -> BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(unknown, RepoPath.of("new.txt")), null, repo));
  }

  private BlameLines blame(GitOid commit, boolean followRenames, boolean ignoreWhitespace) throws Exception {
    return blame(commit, "new.txt", followRenames, false, ignoreWhitespace);
  }

  private BlameLines blame(GitOid commit, String path, boolean followRenames, boolean trackMoves, boolean ignoreWhitespace) throws Exception {
    final BlameRequest request = BlameGenerator.createBlame(new FilePath(dir), new KeyedValue(commit, RepoPath.of(path)), null, repo);
    // Whitespace handling is not a constructor argument; it is set on the generator before
    // generate runs.
    final BlameGenerator generator = new BlameGenerator(request.getMapper(), commit, followRenames, BlameGenerator.DEFAULT_MODE, trackMoves, StandardCharsets.UTF_8, 1);
    generator.setIgnoreWhitespace(ignoreWhitespace, false);
    // A one-element array lets the anonymous listener hand the result out, since captured locals
    // must be effectively final.
    final BlameResult[] done = {null};
    generator.generate(repo, NodeCacheRegistry.getInstance().getCache(dir.resolve(".git")), new BlameListener() {
      @Override
      public void onProgress(BlameResult result, BlamePhase phase, int completed, int total, Map headers) {
        // Earlier phases are ignored, so done[0] holds only the result reported once merges are
        // finished.
        if (phase == BlamePhase.mergesFinished) {
          done[0] = result;
        }
      }

      @Override
      public void onMessage(String msg) {
      }
    }, ProgressMonitor2.NO_OP);
    // Lines are read for the request's start commit, and done[0] is null here if no mergesFinished
    // phase was reported.
    return done[0].getLines(request.getStartCommit());
  }

  private static void assertLine(BlameLines lines, int index, GitOid commit, String author, int originalLine) {
    final LineRevision line = lines.getLine(index);
    assertEquals(commit, line.getCommitId().getKey());
    assertEquals(author, line.getCommit().getInfo().getAuthorName());
    assertEquals(originalLine, line.getLineA());
  }

  private GitOid commit(Git git, String path, String content, String author, long time) throws Exception {
    Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
    git.add().addFilepattern(path).call();
    // The time argument is in seconds and PersonIdent takes milliseconds; offset 0 puts author and
    // committer in UTC.
    final PersonIdent ident = new PersonIdent(author, author + "@example.org", time * 1000, 0);
    final RevCommit commit = git.commit().setMessage(path).setAuthor(ident).setCommitter(ident).call();
    return IdConverter.toSha(commit.getId());
  }
}
