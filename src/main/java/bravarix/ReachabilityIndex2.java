package bravarix;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Records which commits were reached for each key: the ref tips with their refs while a search
 * starts, and the commits a matching file version was seen in while it walks.
 */
public final class ReachabilityIndex2 {
	private final Map<Object, Set<Object>> reachedByKey = new LinkedHashMap<>();

	private ReachabilityIndex2() {
	}

	@NotNull
	public static ReachabilityIndex2 create() {
		return new ReachabilityIndex2();
	}

	public void register(@NotNull Object key, @NotNull Object value) {
		reachedByKey.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
	}

	@NotNull
	public Set getRoots() {
		return new LinkedHashSet<>(reachedByKey.keySet());
	}

	/**
	 * Records that the key was reached at the commit; false if that was known already.
	 */
	public boolean isReachable(@NotNull Object key, @NotNull Object commitId) {
		return reachedByKey.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(commitId);
	}

	@NotNull
	public Set getReachable(@NotNull Object key) {
		final Set<Object> reached = reachedByKey.get(key);
		return reached != null ? Collections.unmodifiableSet(reached) : Collections.emptySet();
	}

	public void collectRefs(@NotNull Object commitId, @NotNull Collection refs) {
		final Set<Object> registered = reachedByKey.get(commitId);
		if (registered != null) {
			refs.addAll(registered);
		}
	}
}
