/*
 * Read-only lookup from object ids to their FileResult, bound to the one TagGroupingConfig that
 * every stored result was computed for.
 */
package bravarix;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RefGroupIndex {

	private final @NotNull Map groups;
	private final @NotNull TagGroupingConfig config;

	/**
	 * The assertion fails if any result carries a summary other than this exact config instance,
	 * compared by identity.
	 */
	RefGroupIndex(@NotNull Map groups, @NotNull TagGroupingConfig config) {
		checkConfig(groups.values(), config);
		this.groups = groups;
		this.config = config;
	}


	/**
	 * Ids with no entry yield FileResult.EMPTY instead of null.
	 */
	public @NotNull FileResult groupOf(@NotNull GitOid lr) {
		FileResult result = (FileResult) groups.get(lr);
		return result != null ? result : FileResult.EMPTY;
	}

	public @NotNull TagGroupingConfig getConfig() {
		return config;
	}

	// Every result must have been computed for the given configuration.
	private void checkConfig(Collection results, TagGroupingConfig config) {
		for (FileResult result : (Collection<FileResult>) results) {
			Assertions.isTrue(result.getSummary() == config);
		}
	}
}
