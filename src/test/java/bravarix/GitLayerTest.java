/*
 * Exercises the repository layer against a real repository that each test rebuilds with JGit. The
 * first commit holds a.txt and dir/b.txt and gets an annotated tag v1 and a branch feature. The
 * second commit changes a.txt and moves dir/b.txt to dir/c.txt on main. Each test opens the
 * repository through open, which keeps the ManagedRepository in a field so that closeRepository
 * can release it afterwards. Some tests also run the git command line (worktree, commit-graph), so
 * they need git on the PATH, and they check that the layer reads what git wrote.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitLayerTest {
	/**
	 * Content of dir/b.txt, kept byte for byte when the file becomes dir/c.txt, so both sides of
	 * the rename share one blob, as listsChangedFilesWithRename checks.
	 */
	private static final String LONG_TEXT = "line one of a file that gets renamed\nline two\nline three\nline four\nline five\n";

	@TempDir
	Path temp;
	private Path root;
	private RevCommit first;
	private RevCommit second;
	private ManagedRepository managed;

	@BeforeEach
	void createRepository() throws Exception {
		// Resolved to its real path so that comparisons with findWorkingTree results use the same
		// form of the path, for example where the temp directory sits behind a symlink.
		root = temp.toRealPath().resolve("repo");
		Files.createDirectories(root.resolve("dir"));
		PersonIdent ident = new PersonIdent("Tester", "tester@example.org");
		try (Git git = Git.init().setDirectory(root.toFile()).setInitialBranch("main").call()) {
			Files.writeString(root.resolve("a.txt"), "one\n");
			Files.writeString(root.resolve("dir/b.txt"), LONG_TEXT);
			git.add().addFilepattern(".").call();
			first = git.commit().setMessage("first").setAuthor(ident).setCommitter(ident).call();
			// An annotated tag is its own object pointing at first, so resolve("v1") must peel it
			// to the commit id rather than return the tag's id.
			git.tag().setName("v1").setObjectId(first).setAnnotated(true).setMessage("release").setTagger(ident).call();
			// feature stays on first while main moves on, which gives a ref whose commit differs
			// from HEAD.
			git.branchCreate().setName("feature").setStartPoint(first).call();

			Files.writeString(root.resolve("a.txt"), "two\n");
			// The file is moved on disk, then add stages the new dir/c.txt. JGit's add does not
			// stage the vanished dir/b.txt, so rm records its removal before the second commit.
			Files.move(root.resolve("dir/b.txt"), root.resolve("dir/c.txt"));
			git.add().addFilepattern(".").call();
			git.rm().addFilepattern("dir/b.txt").call();
			second = git.commit().setMessage("second").setAuthor(ident).setCommitter(ident).call();
		}
	}

	@AfterEach
	void closeRepository() {
		// Only open sets managed, so a test that never opens the repository leaves it null.
		if (managed != null)
			managed.close();
	}

	/**
	 * Opens directory with a new pool and no tree filter and keeps the ManagedRepository so
	 * closeRepository can close it; each test calls this at most once.
	 */
	private RepositoryHandle open(Path directory) throws CommandException {
		managed = new ManagedRepository(new FilePath(directory), new PooledRepositoryPool(), TreeFilterPolicy.NONE);
		return managed.getRepository();
	}

	@Test
	void opensRepositoryOfAFileInside() throws Exception {
		// findWorkingTree walks up from a file inside the repository to its root, and relativize
		// gives the file's path below that root.
		Path found = RepositoryHandle.findWorkingTree(root.resolve("dir/c.txt"), Environment.fs);
		assertEquals(root, found);
		assertEquals(RepoPath.of("dir/c.txt"), RepoPathResolver.relativize(found, root.resolve("dir/c.txt")));

		// HEAD is main, which points at second after the setup.
		assertEquals(IdConverter.toSha(second), open(found).requireHead());
	}

	@Test
	void opensLinkedWorktree() throws Exception {
		Path worktree = temp.resolve("wt");
		// git worktree add checks out feature in a linked worktree whose .git is a file pointing
		// into the main repository. The command's merged output becomes the assertion message, so
		// a failing git call shows why.
		Process process = new ProcessBuilder("git", "-C", root.toString(), "worktree", "add", worktree.toString(), "feature")
				.redirectErrorStream(true).start();
		assertEquals(0, process.waitFor(), new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		worktree = worktree.toRealPath();

		assertEquals(worktree, RepositoryHandle.findWorkingTree(worktree.resolve("a.txt"), Environment.fs));
		RepositoryHandle handle = open(worktree);
		// The worktree's HEAD is feature (first), while branch refs are shared with the main
		// repository, so main still resolves to second.
		assertEquals(IdConverter.toSha(first), handle.requireHead());
		assertEquals(IdConverter.toSha(second), handle.resolve("main"));
	}

	@Test
	void readsTheCommitGraphThatGitWrites() throws Exception {
		// Writes a commit-graph file for all commits reachable from refs; both commits are
		// reachable, hence the count of 2.
		Process process = new ProcessBuilder("git", "-C", root.toString(), "commit-graph", "write", "--reachable")
				.redirectErrorStream(true).start();
		assertEquals(0, process.waitFor(), new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

		assertTrue(CommitGraphCache2.isValidFile(root.resolve(".git")));
		try (CommitGraph graph = CommitGraph.open(root.resolve(".git"))) {
			assertEquals(2, graph.getCommitCount());
		}
	}

	@Test
	void opensBareRepository() throws Exception {
		Path bare = temp.resolve("bare.git");
		// A bare clone has no working tree, so findWorkingTree must return the bare directory
		// itself; the clone copies both branches, so feature resolves.
		Git.cloneRepository().setBare(true).setURI(root.toUri().toString()).setDirectory(bare.toFile()).call().close();

		assertEquals(bare, RepositoryHandle.findWorkingTree(bare, Environment.fs));
		RepositoryHandle handle = open(bare);
		assertEquals(IdConverter.toSha(second), handle.requireHead());
		assertEquals(IdConverter.toSha(first), handle.resolve("feature"));
	}

	@Test
	void readsBranchTrackingFromConfig() throws Exception {
		try (Git git = Git.open(root.toFile())) {
			// branch.main.remote and branch.main.merge are the git config keys that give main its
			// upstream; they are saved to disk so that a repository opened afterwards reads them.
			git.getRepository().getConfig().setString("branch", "main", "remote", "origin");
			git.getRepository().getConfig().setString("branch", "main", "merge", "refs/heads/main");
			git.getRepository().getConfig().save();
		}
		BranchTracking tracking = BranchTrackingReader.readBranchTracking(open(root).getRepository());
		assertEquals(CommitRef.branch("main"), tracking.getDefaultRef());
		// remote origin plus merge refs/heads/main becomes the remote ref origin/main.
		assertEquals(CommitRef.remote("origin", "main"), tracking.getUpstream(CommitRef.branch("main")));
	}

	@Test
	void resolvesBranchTagAndShortSha() throws Exception {
		RepositoryHandle handle = open(root);
		assertEquals(IdConverter.toSha(second), handle.getHead());
		assertEquals(IdConverter.toSha(first), handle.resolve("feature"));
		assertEquals(IdConverter.toSha(first), handle.resolve("v1"));
		// A seven-digit abbreviation is unique among the objects of this small repository and
		// resolves to the full SHA.
		assertEquals(IdConverter.toSha(first), handle.resolve(first.name().substring(0, 7)));
		// v1 resolves to the commit, so the message is the commit's "first", not the tag's
		// "release".
		assertEquals("first", handle.getCommit(handle.resolve("v1")).getMessage());
	}

	@Test
	void unknownRevisionIsReported() throws Exception {
		RepositoryHandle handle = open(root);
		DetectionException e = assertThrows(DetectionException.class, () -> handle.resolve("no-such-branch"));
		assertEquals("Unknown ref or SHA 'no-such-branch'", e.getMessage());
	}

	@Test
	void readsFileBytesAtOlderCommit() throws Exception {
		RepositoryHandle handle = open(root);
		Repository2 repository = handle.getRepository();
		CommitInfo older = handle.getCommit(IdConverter.toSha(first));

		// readFile hands the blob's stream to the reader and returns its result. It yields null
		// both for a path absent from that commit (dir/c.txt) and for a directory (dir).
		// readFileOrFail takes a tree id and throws instead.
		assertEquals("one\n", new String((byte[]) Repository2.readFile(RepoPath.of("a.txt"), older, repository, StreamReader::readFully), StandardCharsets.UTF_8));
		assertEquals(LONG_TEXT, new String((byte[]) Repository2.readFile(RepoPath.of("dir/b.txt"), older, repository, StreamReader::readFully), StandardCharsets.UTF_8));
		assertNull(Repository2.readFile(RepoPath.of("dir/c.txt"), older, repository, StreamReader::readFully));
		assertNull(Repository2.readFile(RepoPath.of("dir"), older, repository, StreamReader::readFully));
		assertThrows(DetectionException.class, () -> Repository2.readFileOrFail(RepoPath.of("dir/c.txt"), older.getTreeId(), repository, StreamReader::readFully));
	}

	@Test
	void listsChangedFilesWithRename() throws Exception {
		RepositoryHandle handle = open(root);
		List<ChangeEvent> changes = new ArrayList<>();
		// Collects every event; checkCancelled does nothing, so the walk is never cancelled.
		ChangeListener3 listener = new ChangeListener3() {
			@Override
			public void onChange(ChangeEvent change) {
				changes.add(change);
			}

			@Override
			public void checkCancelled() {
			}
		};

		// The single base first is compared with second, and every changed path is reported to the
		// listener.
		assertTrue(new TreeWalker(handle, true, false).walk(Collections.singletonList(IdConverter.toSha(first)), IdConverter.toSha(second), listener));

		// Two events are expected: a.txt modified, and b.txt to c.txt reported as one rename
		// rather than a delete plus an add.
		assertEquals(2, changes.size(), changes.toString());
		ChangeEvent modified = changes.stream().filter(c -> c.getPath().equals(RepoPath.of("a.txt"))).findFirst().orElseThrow();
		assertEquals(ChangeType.modified, modified.getType());
		ChangeEvent renamed = changes.stream().filter(c -> c.getPath().equals(RepoPath.of("dir/c.txt"))).findFirst().orElseThrow();
		assertEquals(ChangeType.renamed, renamed.getType());
		assertEquals(RepoPath.of("dir/b.txt"), renamed.getCopyRenamePair().getSource());
		// The old side of the rename refers to commit first, and both blobs are equal because the
		// move left the content unchanged.
		assertEquals(IdConverter.toSha(first), renamed.getOldOid());
		assertEquals(renamed.getOldBlob(), renamed.getNewBlob());
	}

	@Test
	void reflogRootsKeepCommitsNoBranchPointsTo() throws Exception {
		try (Git git = Git.open(root.toFile())) {
			// A hard reset moves main back to first, so no ref points to second any more, while
			// the reflogs still record it.
			git.reset().setMode(ResetCommand.ResetType.HARD).setRef(first.name()).call();
		}
		Repository2 repository = open(root).getRepository();
		assertFalse(repository.getRefs().stream().anyMatch(r -> second.equals(((org.eclipse.jgit.lib.Ref) r).getObjectId())));

		// The roots come from reflog entries, so second is found even though no ref reaches it.
		Set roots = new ReflogRoots().collectReflogRoots(repository);
		assertTrue(roots.contains(IdConverter.toSha(second)), roots.toString());
		assertTrue(roots.contains(IdConverter.toSha(first)), roots.toString());
		assertNotNull(repository.getHeadId());
	}
}
