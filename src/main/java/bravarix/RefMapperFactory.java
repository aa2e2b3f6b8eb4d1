/*
 * Builds DiffWalker instances over a set of refs. Each walker shares one map from every ref the
 * grouping configuration matches to its label in the reachability index. The constructor computes
 * that map once, and every walker built from the same factory reuses it.
 */
package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefMapperFactory {

	public static DiffWalker create(@NotNull Set refs, @NotNull ReachabilityIndex index,
										   @NotNull TagGroupingConfig config, @NotNull MappingOptions options) {
		// With no override, the walker uses the config given here.
		return new RefMapperFactory(index, config, options).build(refs, null);
	}

	private final @NotNull ReachabilityIndex refSource;
	private final @NotNull Map refOwners;
	private final @NotNull TagGroupingConfig config;
	private final @NotNull MappingOptions options;

	private RefMapperFactory(@NotNull ReachabilityIndex index, @NotNull TagGroupingConfig config,
				 @NotNull MappingOptions options) {
		refSource = index;
		this.config = config;
		this.options = options;
		refOwners = collectOwners(index, config);
	}

	public DiffWalker build(@NotNull Set refs, @Nullable TagGroupingConfig overrideConfig) {
		// The ref set is copied, so later changes to the caller's set do not reach the walker.
		return new DiffWalker(new HashSet(refs), refSource, refOwners, overrideConfig != null ?
				overrideConfig : config, options);
	}

	/**
	 * A ref listed under several labels keeps whichever label is iterated last, because put
	 * overwrites.
	 */
	private static Map collectOwners(ReachabilityIndex index, TagGroupingConfig c) {
		Map result = new HashMap();
		for (GitOid label : (Set<GitOid>) index.getLabels()) {
			for (CommitRef ref : (Set<CommitRef>) index.getRefs(label)) {
				if (TagGroupingConfig.matches(ref, c)) {
					result.put(ref, label);
				}
			}
		}
		return Collections.unmodifiableMap(result);
	}
}
