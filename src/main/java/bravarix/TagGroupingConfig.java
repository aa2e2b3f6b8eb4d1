/*
 * Holds the ordered group and single ref patterns that decide which refs get grouped, and reads
 * and writes them in the repository's user config under the taggrouping section. Loading moves
 * values from the older refmapping section when only that section exists, then saves. Lookups scan
 * each list in order and report the first match with its index; a ref matches the config if a
 * group or a single pattern matches it.
 */
package bravarix;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagGroupingConfig {
	/**
	 * Returned as this very instance when nothing is stored; the detector compares with != against
	 * it, so a loaded config that only has empty lists is not EMPTY.
	 */
	public static final TagGroupingConfig EMPTY =
			new TagGroupingConfig(Collections.emptyList(), Collections.emptyList());

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.ref.mapping");

	/**
	 * Compares the lists element by element, in order, using their getPattern values, so a
	 * reordered list makes the configs differ.
	 */
	public static boolean sameAs(@NotNull TagGroupingConfig a, @NotNull TagGroupingConfig b) {
		return Objects.equals(toPatterns(a.groups), toPatterns(b.groups))
				&& Objects.equals(toPatterns(a.singles), toPatterns(b.singles));
	}

	public static @NotNull TagGroupingConfig load(@NotNull Repository2 repository) throws ConfigException {
		RepoConfig userConfig = repository.getUserConfig();
		// A failed save during migration is logged as a warning rather than thrown, so the config
		// is still returned.
		return loadMigrating(userConfig, () -> {
			try {
				userConfig.save();
			}
			catch (ConfigException ex) {
				LOG.warn(ex.getMessage(), ex);
			}
		});
	}

	public static @NotNull TagGroupingConfig loadMigrating(@NotNull RepoConfig config, @NotNull Runnable doSave) {
		// When the taggrouping section exists, its values are used and the refmapping section is
		// left alone.
		if (config.getSections().contains("taggrouping") || config.getSections().contains("refmapping")) {
			String unparsedGroups = config.getString("taggrouping", null, "groups");
			String unparsedSingles = config.getString("taggrouping", null, "singles");
			// Only refmapping exists: its keys are copied into taggrouping and removed, the
			// section is dropped if nothing else remains in it, then doSave runs.
			if (!config.getSections().contains("taggrouping")
					&& unparsedGroups == null
					&& unparsedSingles == null) {
				unparsedGroups = config.getString("refmapping", null, "groups");
				unparsedSingles = config.getString("refmapping", null, "singles");
				if (unparsedGroups == null && unparsedSingles == null) {
					LOG.info("Removing empty old config for " + config.getFile());
				}
				else {
					LOG.info("Converting config for " + config.getFile() + " from 'refmapping' to 'taggrouping'");
					if (unparsedGroups != null) {
						config.setString("taggrouping", null, "groups", unparsedGroups);
					}
					if (unparsedSingles != null) {
						config.setString("taggrouping", null, "singles", unparsedSingles);
					}
				}
				config.unset("refmapping", null, "groups");
				config.unset("refmapping", null, "singles");
				if (config.getNames("refmapping").isEmpty()) {
					config.unsetSection("refmapping", null);
				}
				doSave.run();

				// Both old keys were missing, so after the cleanup the result is the shared EMPTY
				// instance.
				if (unparsedGroups == null && unparsedSingles == null) {
					return EMPTY;
				}
			}
			return new TagGroupingConfig(parseGroups(unparsedGroups), parseGroups(unparsedSingles));
		}
		else {
			return EMPTY;
		}
	}

	/**
	 * Writing both keys creates the taggrouping section, so a later load returns a new instance
	 * rather than EMPTY, even for empty lists.
	 */
	public static void save(@NotNull Repository2 repository, @NotNull TagGroupingConfig config) throws ConfigException {
		RepoConfig userConfig = repository.getUserConfig();
		writeTo(userConfig, config);
		userConfig.save();
	}

	public static void writeTo(@NotNull RepoConfig config, @NotNull TagGroupingConfig c) {
		config.setString("taggrouping", null, "groups", GroupPattern.serialize(c.groups));
		config.setString("taggrouping", null, "singles", GroupPattern.serialize(c.singles));
	}

	public static TagGroupingConfig of(List groups, List singles) {
		return new TagGroupingConfig(groups, singles);
	}

	/**
	 * A string that fails to parse is logged and treated as an empty pattern list.
	 */
	public static @NotNull List parseGroups(@Nullable String unparsed) {
		try {
			return GroupPattern.parse(unparsed);
		}
		catch (IOException ex) {
			LOG.error("Invalid taggrouping group pattern '" + unparsed + "': " + ex.getMessage());
			return Collections.emptyList();
		}
	}

	public static boolean matches(@NotNull CommitRef ref, @NotNull TagGroupingConfig config) {
		return config.findGroup(ref) != null || config.matchesSingle(ref);
	}

	private final List groups;
	private final List singles;

	/**
	 * The lists are stored as given, without copying; the getters hand out unmodifiable views of
	 * them.
	 */
	private TagGroupingConfig(List groups, List singles) {
		this.groups = groups;
		this.singles = singles;
	}

	public @NotNull GroupPattern getGroup(int index) {
		return (GroupPattern) groups.get(index);
	}

	public @Nullable IndexPair findGroup(@NotNull CommitRef ref) {
		return findIn(ref, groups);
	}

	public boolean matchesSingle(@NotNull CommitRef ref) {
		return findIn(ref, singles) != null;
	}


	public List getGroups() {
		return Collections.unmodifiableList(groups);
	}
	public List getSingles() {
		return Collections.unmodifiableList(singles);
	}

	private static List toPatterns(@NotNull List list) {
		return ((List<GroupPattern>) list).stream().map(GroupPattern::getPattern).collect(Collectors.toList());
	}

	/**
	 * Returns the first pattern in list order that matches, paired with its index, or null when
	 * none matches.
	 */
	private static @Nullable IndexPair findIn(@NotNull CommitRef ref, @NotNull List groups) {
		for (int i = 0; i < groups.size(); i++) {
			GroupPattern pattern = (GroupPattern) groups.get(i);
			if (PatternMatcher.matches(ref, pattern)) {
				return new IndexPair(pattern, i);
			}
		}
		return null;
	}
}
