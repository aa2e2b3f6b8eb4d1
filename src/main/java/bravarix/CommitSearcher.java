/*
 * Walks the commits reachable from branch, remote and tag refs and reports each file path whose
 * lower-cased name matches the pattern, with the refs that reach that blob version. In the
 * onlyHead scope it instead checks the head tree and stops; in notInHead, paths present in the
 * head tree are skipped during the walk. Each accepted commit's tree is scanned, then diffed
 * against each parent to catch files deleted in that commit. Hits accumulate in a map keyed by
 * blob and path, and the ResultFilter sees the whole set after each change and can stop the
 * search.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the commits of a repository for file paths matching a filter.
 */
public class CommitSearcher {
	
	private final RepositoryHandle repository;
	private final SearchScope scope;

	public CommitSearcher(RepositoryHandle repository, SearchScope scope) {
		this.repository = repository;
		this.scope = scope;
	}

	public void search(String filterCode, ResultFilter resultFilter) throws CommandException {
		// Both the pattern and the paths are lower-cased, so matching ignores case.
		SearchPattern filter = new SearchPattern(filterCode.toLowerCase(), false);
		ReachabilityIndex2 index = ReachabilityIndex2.create();
		ReachabilityIndex2 lastReached = ReachabilityIndex2.create();
		Map matches = new HashMap();
		Map commitByKey = new HashMap();
		Repository2 repo = repository.getRepository();
		CommitInfoLoader infoLoader = repo.getInfoLoader();
		Set headHits = new HashSet();

		// In notInHead every head path goes to headHits, because the scope test fails, so the walk
		// can skip it; in onlyHead, matching paths are visited directly.
		if (scope == SearchScope.onlyHead || scope == SearchScope.notInHead) {
			GitOid head = repo.getHeadId();
			if (head != null) {
				CommitInfo headCommit = infoLoader.getInfo(head);
				TreeWalkFactory b = repo.newTreeWalk();
				b.addTree(headCommit.getTreeId());
				b.setRecursive(true);
				TreeEntryFinder entries = b.build();
				while (entries.advance()) {
					String path = withLeadingSlash(entries.getPathString());
					if (filter.matches(path.toLowerCase()) && scope == SearchScope.onlyHead) {
						if (!visitCommit(path, (GitOid) Assertions.assertNotNull(entries.getObjectId(0)), head, index,
								lastReached, matches, commitByKey, resultFilter)) {
							// A false from visitCommit means the result filter asked to stop.
							return;
						}
					} else {
						headHits.add(path);
					}
				}
			}
			if (scope == SearchScope.onlyHead) {
				return;
			}
		}

		// Only branch, remote-tracking and tag refs seed the walk; each is resolved to its commit
		// and registered in the reachability index.
		for (String refName : (List<String>) repo.getRefNames()) {
			if (refName.startsWith("refs/heads/") || refName.startsWith("refs/remotes/")
					|| refName.startsWith("refs/tags/")) {
				index.register(infoLoader.getInfo(repo.resolveSpec(CommitRef.fromName(refName))).getId(),
						CommitRef.fromName(refName));
			}
		}
		RefWalker walker = Repository2.createRefWalker(repo);
		Set rootCommits = index.getRoots();
		walker.buildGraph(rootCommits, () -> repo, ProgressListener.NO_OP);

		walker.walkCommits(rootCommits, (ref, walk) -> {
			CommitInfo commit = infoLoader.getInfo(ref.getId());
			GitOid commitId = commit.getId();

			// Commits that the result filter rejects are not scanned.
			if (!resultFilter.matches(commit)) {
				return false;
			}
			
			TreeWalkFactory b = repo.newTreeWalk();
			b.addTree(commit.getTreeId());
			b.setRecursive(true);
			TreeEntryFinder entries = b.build();
			while (entries.advance()) {
				String path = withLeadingSlash(entries.getPathString());
				if (filter.matches(path.toLowerCase())) {
					// headHits is empty outside notInHead, so only that scope skips paths here.
					if (!headHits.contains(path) && !visitCommit(path,
							(GitOid) Assertions.assertNotNull(entries.getObjectId(0)),
							commitId, index, lastReached, matches, commitByKey, resultFilter)) {
						return false;
					}
				}
			}

			/**
			 * Identify deleted files (not available in tree anymore).
			 */
			List parents = new ArrayList();
			// Collects the commit's parent ids so that each parent's tree can be compared with
			// this commit's tree.
			walk.read(ref, (c, d, t) -> {
				parents.add(c.getId());
				return true;
			});
			for (Object p : parents) {
				CommitInfo parent = infoLoader.getInfo((GitOid) p);

				b = repo.newTreeWalk();
				b.addTree(commit.getTreeId());
				b.addTree(parent.getTreeId());
				b.setRecursive(true);
				b.filterAnyDiff();
				entries = b.build();
				while (entries.advance()) {
					GitOid newBlob = entries.getObjectId(0);
					GitOid oldBlob = entries.getObjectId(1);
					// A path absent now but present in the parent was deleted in this commit; it
					// is reported with the parent's blob and the parent's commit id.
					if (newBlob == null && oldBlob != null) {
						String path = withLeadingSlash(entries.getPathString());
						if (filter.matches(path.toLowerCase())
								&& !headHits.contains(path)
								&& !visitCommit(path, oldBlob, (GitOid) p, index, lastReached, matches, commitByKey,
										resultFilter)) {
							return false;
						}
					}
				}
			}

			return true;
		});
	}

	/**
	 * Remembers the first commit seen for each blob-and-path key. Only when lastReached reports
	 * the key reachable from this commit is its hit rebuilt and the full hit set re-checked by the
	 * result filter, whose answer decides whether to continue; otherwise it returns true.
	 */
	private boolean visitCommit(String path, @NotNull GitOid id, GitOid commitId, ReachabilityIndex2 index,
			ReachabilityIndex2 lastReached, Map matches, Map commitByKey, ResultFilter resultFilter)
					throws CommandException {
		KeyedValue key = new KeyedValue(id, RepoPath.of(path));
		if (!commitByKey.containsKey(key)) {
			commitByKey.put(key, repository.getCommit(commitId));
		}
		if (lastReached.isReachable(key, commitId)) {
			matches.put(key, buildResult(key, lastReached.getReachable(key),
					index, (CommitInfo) commitByKey.get(key)));
			return resultFilter.matches(new HashSet(matches.values()));
		}
		return true;
	}

	/**
	 * Gives every tree path a leading slash, so head paths and walked paths compare equal in
	 * headHits.
	 */
	private static String withLeadingSlash(String path) {
			return path.startsWith("/") ? path : "/" + path;
	}

	/**
	 * Gathers the refs of every reached commit from the index and sorts them by branch flag, then
	 * remote flag, then short name.
	 */
	private static SearchHit buildResult(KeyedValue key, Set reachable, ReachabilityIndex2 next,
			@NotNull CommitInfo commitInfo) {
		Set refs = new HashSet();
		for (Object reach : reachable) {
			GitOid reached = (GitOid) reach;
			next.collectRefs(reached, refs);
		}
		return new SearchHit(
				key.getTarget(),
				CollectionUtil.sorted(refs, (Comparator<CommitRef>) (ref1, ref2) -> {
							int c = CompareUtil.compare(ref1.isBranch(), ref2.isBranch());
							if (c != 0) {
								return c;
							}
							c = CompareUtil.compare(ref1.isRemote(true), ref2.isRemote(true));
							if (c != 0) {
								return c;
							}
							return CompareUtil.compare(ref1.getShortName(), ref2.getShortName());
						}),
				commitInfo);
		}

}
