/*
 * Checks the DiffWalker from RefMapperFactory, which takes commits newest first and gathers, for
 * each start commit, the refs found above it, grouped by the configured patterns. Tests feed the
 * walk by hand: each process call names a commit and reports its parent to the visitor from a
 * fixed map, and build then yields a FileResult per start commit.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RefMappingTest {
	private final GitOid c1 = IdConverter.parseSha("1111111111111111111111111111111111111111");
	private final GitOid c2 = IdConverter.parseSha("2222222222222222222222222222222222222222");
	private final GitOid c3 = IdConverter.parseSha("3333333333333333333333333333333333333333");
	private final CommitRef v10 = CommitRef.fromName("refs/tags/v1.0");
	private final CommitRef v11 = CommitRef.fromName("refs/tags/v1.1");
	private final CommitRef main = CommitRef.fromName("refs/heads/main");

	@Test
	void refsAboveACommitAreGroupedByTheConfiguredPatterns() throws Exception {
		ReachabilityIndex<GitOid> index = ReachabilityIndex.create();
		index.add(c3, v11);
		index.add(c3, main);
		index.add(c2, v10);
		// Tags matching the first list form a version group, the named group capturing the version
		// part; refs matching the second list end up in getExtra.
		TagGroupingConfig config = TagGroupingConfig.of(
				List.of(GroupPattern.create(Pattern.compile("refs/tags/v(?<name>.*)"), null)),
				List.of(GroupPattern.create(Pattern.compile("refs/heads/.*"), null)));
		Map<GitOid, GitOid> parents = Map.of(c3, c2, c2, c1);

		DiffWalker walker = RefMapperFactory.create(Set.of(c1), index, config, MappingOptions.DEFAULT);
		boolean more = true;
		// Children go before parents, c3 then c2 then c1; more is false once c1, the only start
		// commit, is processed.
		for (GitOid commit : List.of(c3, c2, c1)) {
			more = walker.process(commit, visitor -> {
				if (parents.containsKey(commit))
					visitor.consume(parents.get(commit), 0, 0);
			});
		}
		assertFalse(more);

		FileResult result = walker.build().groupOf(c1);
		GroupEntry tags = (GroupEntry)result.getEntries().get(0);
		// Only the newest tag stands as the group's ref while the history holds every tag in
		// ascending order; find maps v1.0 back to c2, and c3, not a start commit, gives the EMPTY
		// constant.
		assertEquals(List.of(v11), tags.getRefs());
		assertEquals(List.of(v10, v11), tags.getHistory());
		assertEquals(List.of(main), result.getExtra());
		assertEquals(c2, result.find(v10));
		assertEquals(FileResult.EMPTY, walker.build().groupOf(c3));
	}

	@Test
	void tagsOfOneCommitInAGroupGoFromTheHighestVersionToTheLowest() throws Exception {
		ReachabilityIndex<GitOid> index = ReachabilityIndex.create();
		// 110 tags v1.0 to v1.109 plus v2.0 on one commit; v1.109 at index 109 shows numeric
		// ordering, since text order would place it before v1.11. Both patterns, with and without
		// a named group, must give the same result.
		for (int i = 0; i < 110; i++)
			index.add(c1, CommitRef.fromName("refs/tags/v1." + i));
		index.add(c1, CommitRef.fromName("refs/tags/v2.0"));
		for (String pattern : List.of("refs/tags/v(?<name>.*)", "refs/tags/v.*")) {
			TagGroupingConfig config = TagGroupingConfig.of(List.of(GroupPattern.create(Pattern.compile(pattern), "v")), List.of());

			DiffWalker walker = RefMapperFactory.create(Set.of(c1), index, config, MappingOptions.DEFAULT);
			walker.process(c1, visitor -> {});
			GroupEntry tags = (GroupEntry)walker.build().groupOf(c1).getEntries().get(0);
			assertEquals(List.of(CommitRef.fromName("refs/tags/v2.0")), tags.getRefs(), pattern);
			assertEquals(CommitRef.fromName("refs/tags/v1.0"), tags.getHistory().get(0), pattern);
			assertEquals(CommitRef.fromName("refs/tags/v1.109"), tags.getHistory().get(109), pattern);
		}
	}
}
