/*
 * Guesses a tag grouping pattern from a repository's tags and turns it into a configuration. Three
 * version regexes and a common-prefix search each propose a candidate along with how many tags it
 * covers, and the highest count wins. The registered job runs only while no config is stored. It
 * saves EMPTY when nothing qualifies and otherwise hands the result to a callback; the callback
 * from createCallback saves the config and posts a notice.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagGroupingDetector {

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.model.groupConfig");

	/**
	 * Whole tag names are tested against three patterns. All three take digits with dot-separated
	 * parts such as 1.2.3. The second also allows up to two trailing letters, such as 1.2rc. The
	 * third needs a final '.', '-' or '_' followed by letters or digits, such as 1.2-beta.
	 */
	static final Pattern VERSION_PATTERN = Pattern.compile("\\d*(\\.[\\d]+)*");
	static final Pattern VERSION_SUFFIX_PATTERN = Pattern.compile("\\d*(\\.[\\d]+)*[a-zA-Z]{0,2}");
	static final Pattern VERSION_SEPARATOR_PATTERN = Pattern.compile("\\d*(\\.[\\d]+)*[\\.\\-\\_][a-zA-Z\\d]*");

	@Nullable
	static IndexPair detect(List tagNames, int strictPrefixLength, int minTagCount) {
		List candidates = new ArrayList();
		candidates.add(detectPattern(tagNames, minTagCount, VERSION_PATTERN));
		candidates.add(detectPattern(tagNames, minTagCount, VERSION_SUFFIX_PATTERN));
		candidates.add(detectPattern(tagNames, minTagCount, VERSION_SEPARATOR_PATTERN));
		candidates.add(detectPrefix(tagNames, strictPrefixLength, minTagCount));

		GroupPattern bestGroup = null;
		int bestCount = 0;
		String bestDescription = null;
		for (DetectionCandidate candidate : (List<DetectionCandidate>) candidates) {
			// The strict comparison keeps the earlier candidate on equal counts, so version
			// patterns beat the prefix on a tie.
			if (candidate != null && (bestGroup == null || bestCount < (Integer) candidate.count)) {
				bestGroup = (GroupPattern) candidate.first;
				bestCount = (Integer) candidate.count;
				bestDescription = (String) candidate.second;
			}
		}

		// The winner becomes a config with one group and no singles, paired with its description.
		return bestGroup != null ? new IndexPair(TagGroupingConfig.of(Collections.singletonList(bestGroup), Collections.emptyList()), bestDescription) : null;
	}

	public static void register(@NotNull DetectionRegistry detectionRegistry, @NotNull DetectionCallback callback) {
		detectionRegistry.addJob((repository, state) -> {
			try {
				TagGroupingConfig config = TagGroupingConfig.load(repository);
				// An identity check: any config actually stored, even an empty one, skips
				// detection.
				if (config != TagGroupingConfig.EMPTY) {
					return null;
				}

				// The prefix search starts at length 1, and every candidate needs at least 100
				// tags.
				IndexPair result = detect(RefSnapshot.listTags(RefSnapshot.readRefs(repository, true)), 1, 100);
				if (result == null) {
					// Saving EMPTY writes the section, so the next load returns a distinct
					// instance and this job stops before scanning tags.
					TagGroupingConfig.save(repository, TagGroupingConfig.EMPTY);
					return null;
				}

				if (state.isDone()) {
					return null;
				}

				String description = (String) result.second;
				TagGroupingConfig detectedConfig = (TagGroupingConfig) result.first;
				return (listener) -> detectionRegistry.notifyDetected(callback, description, detectedConfig);
			}
			catch (CommandException ex) {
				LOG.error(ex.getMessage(), ex);
				return (l) -> ErrorReporter.showError(ex, false, l);
			}
		});
	}

	public static @NotNull DetectionCallback createCallback(@NotNull final NotificationHandler notificationHandler, @Nullable final NotificationTarget viewTarget, @NotNull final String configEntryName, @NotNull final DetectionRegistry detectionRegistry) {
		final DetectionCallback callback = (repository, config, description) -> {
			try {
				TagGroupingConfig.save(repository, config);
				// The description becomes the notice's pattern text and ends its label, e.g.
				// 'Tag-Grouping auto-configured for the semantic versioning convention.'
				return (listener) -> notificationHandler.handle(new TagGroupingNotice("taggrouping-config-auto-detected", null, TagGroupingLabels.getName() + " auto-configured for the " + description + ".", NotificationType.INFO, viewTarget, true, notificationHandler, description, configEntryName, detectionRegistry));
			}
			catch (CommandException ex) {
				LOG.error(ex.getMessage(), ex);
				return (l) -> ErrorReporter.showError(ex, false, l);
			}
		};
		return callback;
	}

	public static @NotNull String tagRegex(Pattern pattern) {
		return "refs/tags/(?<name>" + pattern.pattern() + ")";
	}

	// Grows the prefix length step by step and keeps the prefix shared by the most tags.
	private static @Nullable DetectionCandidate detectPrefix(List tags, int startClen, int minCount) {
		String best = null;
		int bestCount = 0;
		int clen = startClen;
		while (true) {
			Map prefixCounts = new HashMap();
			Map corruptCounts = new HashMap();
			int corrupt = 0;
			Set candidates = new HashSet();

			for (CommitRef ref : (List<CommitRef>) tags) {
				String name = ref.getNameWithoutRemote();
				// Names no longer than clen are skipped, so once clen passes every name nothing is
				// counted or marked corrupt and the loop ends.
				if (name.length() > clen) {
					int sep = name.lastIndexOf('/');
					// A cut counts only after the last '/' and at a boundary. A cut inside the
					// directory part, or in the middle of a word, marks this length corrupt, so
					// the search keeps growing.
					if (clen > sep && isBoundary(name, clen)) {
						String prefix = name.substring(0, clen);
						int count = (Integer) prefixCounts.compute(prefix, (BiFunction<String, Integer, Integer>) (p, c) -> c != null ? c + 1 : 1);
						if (count >= minCount) {
							candidates.add(prefix);
						}
					}
					else {
						corrupt = 1;
						// A cut exactly at the last '/' records the directory path, e.g. 'release'
						// for 'release/1.0'.
						if (clen == sep) {
							String leadingName = name.substring(0, clen);
							corruptCounts.compute(leadingName, (BiFunction<String, Integer, Integer>) (p, c) -> c != null
									? c + 1 : 1);
						}
					}
				}
			}

			int corruptLeadingNames = 0;
			for (String leadingName : (Set<String>) corruptCounts.keySet()) {
				if ((Integer) corruptCounts.get(leadingName) >= minCount) {
					++corruptLeadingNames;
				}
			}
			// When two or more directories each hold minCount tags, no single prefix fits, so
			// prefix detection gives up.
			if (corruptLeadingNames >= 2) {
				return null;
			}

			String bestClen = null;
			int bestCountClen = 0;
			for (String prefix : (List<String>) CollectionUtil.toList(candidates)) {
				int count = (Integer) prefixCounts.get(prefix);
				if (bestClen == null || bestCountClen < count) {
					bestClen = prefix;
					bestCountClen = count;
				}
			}

			if (bestClen != null) {
				// Using >= lets a longer prefix with the same count replace a shorter one: if 'v'
				// and then 'v1' both cover 150 tags, 'v1' is kept.
				if (bestCountClen >= bestCount) {
					best = bestClen;
					bestCount = bestCountClen;
				}
			}
			else if (corrupt == 0) {
				break;
			}

			++clen;
		}

		if (best == null) {
			return null;
		}
		else {
			StringBuilder sb = new StringBuilder();
			int sep = best.lastIndexOf('/');

			// The group name is the path up to the last '/' plus the letters and digits that
			// follow, e.g. 'v' from 'v-'; an empty result gives a null group.
			for (int i = 0; i < best.length(); ++i) {
				char c = best.charAt(i);
				if (Character.isLetterOrDigit(c) || i <= sep) {
					sb.append(c);
				}
				else {
					break;
				}
			}

			String group = sb.length() > 0 ? sb.toString() : null;
			sb = new StringBuilder();

			for (int i = 0; i < best.length(); ++i) {
				char c = best.charAt(i);
				// Every character other than letters, digits and '-' is escaped with a backslash,
				// e.g. 'v.' becomes refs/tags/v\.(?<name>.*).
				if (!Character.isLetterOrDigit(c) && c != '-') {
					sb.append("\\");
				}

				sb.append(c);
			}

			return new DetectionCandidate(GroupPattern.create(Pattern.compile("refs/tags/" + sb.toString() + "(?<name>.*)"), group), bestCount, "prefix '" + best + "'");
		}
	}

	/**
	 * True when the characters on either side of clen differ in letter or digit class, or when the
	 * earlier one is neither; 'v1.0' splits at 1 but 'ver1' does not.
	 */
	private static boolean isBoundary(String full, int clen) {
		if (full.length() <= clen) {
			return false;
		}
		else {
			char c1 = full.charAt(clen - 1);
			char c2 = full.charAt(clen);
			if (Character.isLetter(c1)) {
				return !Character.isLetter(c2);
			}
			else if (Character.isDigit(c1)) {
				return !Character.isDigit(c2);
			}
			else {
				return true;
			}
		}
	}

	private static @Nullable DetectionCandidate detectPattern(List tagNames, int minVersionTagCount, Pattern versionPattern) {
		int count = 0;

		for (CommitRef ref : (List<CommitRef>) tagNames) {
			if (versionPattern.matcher(ref.getNameWithoutRemote()).matches()) {
				++count;
			}
		}

		// A candidate needs at least minVersionTagCount full-name matches, and its group is named
		// 'version'.
		return count >= minVersionTagCount
				? new DetectionCandidate(GroupPattern.create(Pattern.compile(tagRegex(versionPattern)), "version"), count, "semantic versioning convention")
				: null;
	}
}
