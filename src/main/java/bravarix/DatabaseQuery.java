/*
 * Implements CommitSource by splitting the work between two stores. Single-node lookups go to the
 * database, with the GitOid converted to a binary SHA. Walks and status counters go to the cache,
 * which is handed the NodeTask as its object source. getIndex returns that same NodeTask.
 */
package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DatabaseQuery implements CommitSource {
	private final CommitGraphCache3 cache;
	private final NodeTask source;
	private final CommitGraphCache database;

	DatabaseQuery(@NotNull CommitGraphCache3 cache, @NotNull NodeTask source, @NotNull CommitGraphCache database) {
		this.cache = cache;
		this.source = source;
		this.database = database;
	}

	@Override
	@Nullable
	public CommitNode2 findNode(@NotNull GitOid position) throws CommandException {
		return database.findNode(IdConverter.asBinarySha(position));
	}

	@Override
	@Nullable
	public CommitNode2 lookupNode(@NotNull GitOid position) {
		try {
			return findNode(position);
		} catch (CommandException e) {
			// A CommandException is swallowed here, so callers cannot tell a failed query from a
			// missing node: both give null.
			return null;
		}
	}

	@Override
	@NotNull
	public ObjectSource getIndex() {
		return source;
	}

	@Override
	@NotNull
	public CacheStatus getCounters() {
		return cache.getStatus();
	}

	@Override
	@NotNull
	public RootCounts walk(@NotNull Collection<? extends GitOid> positions, @NotNull NodeProcessor visitor) throws CommandException {
		return cache.collectNodes(positions, visitor, source);
	}
}
