/*
 * Adapts the commit graph cache and a lazy node loader to the CommitSource interface. Node lookups
 * go to the loader by binary SHA, and counters and walks go to the cache; every walk passes along
 * the NodeTask given at construction.
 */
package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WalkVisitor implements CommitSource {
	private final CommitGraphCache2 cache;
	private final LazyNodeLoader loader;
	private final NodeTask source;

	WalkVisitor(@NotNull CommitGraphCache2 cache, @NotNull LazyNodeLoader loader, @NotNull NodeTask source) {
		this.cache = cache;
		this.loader = loader;
		this.source = source;
	}

	@Override
	@Nullable
	public CommitNode2 findNode(@NotNull GitOid position) throws CommandException {
		return loader.loadNode(IdConverter.asBinarySha(position));
	}

	@Override
	@Nullable
	public CommitNode2 lookupNode(@NotNull GitOid position) {
		try {
			return findNode(position);
		} catch (CommandException e) {
			return null;
		}
	}

	@Override
	@NotNull
	public ObjectSource getIndex() {
		return loader;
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
