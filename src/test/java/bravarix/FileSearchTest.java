/*
 * Builds a repository of three commits: a.txt, old.txt and notes.md are added, then old.txt is
 * deleted, then a.txt is renamed to docs/b.txt. The repository is searched directly with
 * CommitSearcher under each SearchScope. A search collects the hit sets that the searcher reports
 * to a ResultFilter and keeps the last one as a map from path to commit id. The checks cover the
 * paths found, the last commit per path, the scope limits and the hit limit.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSearchTest {
	@TempDir
	Path dir;
	private GitOid first;
	private GitOid second;
	private GitOid third;

	@BeforeEach
	void createRepository() throws Exception {
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			// No file has a second line or other changes, so every path's last commit is where it
			// was added or last present.
			write("a.txt", "a\n");
			write("old.txt", "old\n");
			write("notes.md", "notes\n");
			first = commit(git, 1_600_000_000L);
			git.rm().addFilepattern("old.txt").call();
			second = commit(git, 1_600_100_000L);
			Files.createDirectories(dir.resolve("docs"));
			Files.move(dir.resolve("a.txt"), dir.resolve("docs/b.txt"));
			git.rm().addFilepattern("a.txt").call();
			git.add().addFilepattern("docs/b.txt").call();
			third = commit(git, 1_600_200_000L);
		}
	}

	private void write(String path, String content) throws Exception {
		Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
	}

	private GitOid commit(Git git, long time) throws Exception {
		git.add().addFilepattern(".").call();
		final PersonIdent ident = new PersonIdent("alice", "alice@example.org", time * 1000, 0);
		final RevCommit commit = git.commit().setMessage("c" + time).setAuthor(ident).setCommitter(ident).call();
		return IdConverter.toSha(commit.getId());
	}

	/**
	 * matches(Set) records every hit set reported and returns false once a set reaches
	 * maximumHits. The last recorded set is the result, keyed by path string in sorted order. With
	 * maximumHits 1, the first set of size 1 gets false, and the result holds one path.
	 */
	private TreeMap<String, GitOid> search(SearchScope scope, String pattern, int maximumHits) throws Exception {
		final RepositoryHandle handle = new PooledRepositoryPool().acquire(dir, TreeFilterPolicy.NONE);
		final List<Set> reported = new ArrayList<>();
		new CommitSearcher(handle, scope).search(pattern, new ResultFilter() {
			@Override
			public boolean matches(Set hits) {
				reported.add(hits);
				return hits.size() < maximumHits;
			}

			@Override
			public boolean matches(CommitInfo info) {
				return true;
			}
		});
		final TreeMap<String, GitOid> found = new TreeMap<>();
		// When no set is reported at all, the result stays empty.
		if (!reported.isEmpty()) {
			for (Object o : reported.get(reported.size() - 1)) {
				final SearchHit hit = (SearchHit) o;
				found.put(hit.getCommit().getPathString(), hit.getInfo().getId());
			}
		}
		return found;
	}

	@Test
	void allScopeListsCurrentAndDeletedFilesWithTheirLastCommit() throws Exception {
		final TreeMap<String, GitOid> found = search(SearchScope.all, "**/*.txt*", 1000);
		assertEquals(List.of("/a.txt", "/docs/b.txt", "/old.txt"), new ArrayList<>(found.keySet()));
		// Each path maps to the last commit in which it existed: a.txt to the second commit,
		// because it is gone in the third, and old.txt to the first.
		assertEquals(third, found.get("/docs/b.txt"));
		assertEquals(second, found.get("/a.txt"));
		assertEquals(first, found.get("/old.txt"));
	}

	@Test
	void scopesLimitTheSearchToOrOutsideHead() throws Exception {
		// onlyHead keeps only paths in HEAD's tree, and notInHead keeps the deleted and
		// renamed-away paths.
		assertEquals(List.of("/docs/b.txt"), new ArrayList<>(search(SearchScope.onlyHead, "**/*.txt*", 1000).keySet()));
		assertEquals(List.of("/a.txt", "/old.txt"), new ArrayList<>(search(SearchScope.notInHead, "**/*.txt*", 1000).keySet()));
	}

	@Test
	void patternWithoutMatchFindsNothingAndTheLimitStopsTheWalk() throws Exception {
		assertTrue(search(SearchScope.all, "**/*.java*", 1000).isEmpty());
		// Three .txt paths exist, yet the limit of 1 ends the search with a single hit.
		assertEquals(1, search(SearchScope.all, "**/*.txt*", 1).size());
	}
}
