/*
 * Serves node sizes and parent ranges from a NodeTask, and sends graph updates, queries and commit
 * walks to a NodeCache. Every cache call gets that same NodeTask, so each cache operation sees
 * nodes through the same source this walker reads from.
 */
package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class RefWalker implements ObjectSource {
	private final NodeCache builder;
	private final NodeTask source;

	public RefWalker(@NotNull NodeCache builder, @NotNull NodeTask source) {
		this.builder = builder;
		this.source = source;
	}

	@Override
	public int getSize(@NotNull CommitNode2 node) {
		return source.getSize(node);
	}

	@Override
	public void read(@NotNull CommitNode2 node, @NotNull RangeConsumer consumer) throws CommandException {
		source.read(node, consumer);
	}

	/**
	 * The commit collection is passed on as it is, so deciding which commits are new is left to
	 * the cache.
	 */
	public UpdateResult buildGraph(@NotNull Collection commits, @NotNull RootSet repository, @NotNull ProgressListener progress) {
		return builder.updateRoots(commits, repository, progress);
	}

	public void query(@NotNull QueryAction query) throws CommandException {
		getQueryRunner().runQuery(query);
	}

	/**
	 * Asks the cache for a runner bound to this walker's source; query uses one such runner for a
	 * single run.
	 */
	@NotNull
	public QueryExecutor getQueryRunner() {
		return builder.createTask(source);
	}

	/**
	 * The cache does the walk through its locked entry point, with the handler and this walker's
	 * source.
	 */
	public RootCounts walkCommits(@NotNull Collection commits, @NotNull NodeProcessor handler) throws CommandException {
		return builder.collectNodesLocked(commits, handler, source);
	}
}
