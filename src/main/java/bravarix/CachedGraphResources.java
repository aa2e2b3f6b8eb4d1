package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The resources one paint of the graph column shares.
 */
public final class CachedGraphResources {
	@NotNull
	final GcState state;

	public CachedGraphResources(@NotNull GcState state) {
		this.state = state;
	}
}
