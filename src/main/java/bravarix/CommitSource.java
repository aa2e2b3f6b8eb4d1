package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSource {
	@Nullable
	CommitNode2 findNode(@NotNull GitOid position) throws CommandException;

	@Nullable
	CommitNode2 lookupNode(@NotNull GitOid position);

	@NotNull
	ObjectSource getIndex();

	@NotNull
	CacheStatus getCounters();

	@NotNull
	RootCounts walk(@NotNull Collection<? extends GitOid> positions, @NotNull NodeProcessor visitor) throws CommandException;

	/**
	 * Names the commit a query starts from; the walks take their starts as arguments, so nothing is kept.
	 */
	default void setKey(@NotNull GitOid key) {
	}
}
