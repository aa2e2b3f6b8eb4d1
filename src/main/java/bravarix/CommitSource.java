package bravarix;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSource {
	@Nullable
	CommitNode2 findNode(@NotNull Labeled position) throws CommandException;

	@Nullable
	CommitNode2 lookupNode(@NotNull Labeled position);

	@NotNull
	ObjectSource getIndex();

	@NotNull
	CacheStatus getCounters();

	@NotNull
	RootCounts walk(@NotNull Collection<? extends Labeled> positions, @NotNull NodeProcessor visitor) throws CommandException;
}
