/*
 * Converts newline-separated text of ref name patterns into GroupPattern objects and back. Each
 * pattern exposes its regex source, its optional group name and a matcher for a ref name.
 * serialize writes the same line format that parse reads.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref name pattern, optionally with a group name. Stored one per line as {@code group<TAB>regex}, or as the bare regex.
 */
public final class GroupPattern {
	private final Pattern pattern;
	@Nullable
	private final String group;

	private GroupPattern(@NotNull Pattern pattern, @Nullable String group) {
		this.pattern = pattern;
		this.group = group;
	}

	@NotNull
	public static GroupPattern create(@NotNull Pattern pattern, @Nullable String group) {
		return new GroupPattern(pattern, group);
	}

	@NotNull
	public static List parse(@Nullable String unparsed) throws IOException {
		if (unparsed == null)
			return Collections.emptyList();
		List result = new ArrayList();
		// Lines are split on '\n' only, and blank lines are skipped.
		for (String line : unparsed.split("\n")) {
			if (line.isBlank())
				continue;
			// Only the first tab splits, so "release\tv\d+" gives group "release" and regex
			// "v\d+", and any later tab stays in the regex. A line without a tab gets a null
			// group.
			int tab = line.indexOf('\t');
			try {
				result.add(tab < 0 ? create(Pattern.compile(line), null) : create(Pattern.compile(line.substring(tab + 1)), line.substring(0, tab)));
			} catch (PatternSyntaxException e) {
				// One bad regex fails the whole parse as an IOException carrying the syntax
				// message; patterns parsed before it are not returned.
				throw new IOException(e.getMessage(), e);
			}
		}
		return result;
	}

	@NotNull
	public static String serialize(@NotNull List patterns) {
		StringBuilder result = new StringBuilder();
		for (GroupPattern p : (List<GroupPattern>) patterns) {
			// Puts a newline between entries with none after the last, so an empty list gives "".
			if (result.length() > 0)
				result.append('\n');
			if (p.group != null)
				result.append(p.group).append('\t');
			result.append(p.getPattern());
		}
		return result.toString();
	}

	@NotNull
	public String getPattern() {
		return pattern.pattern();
	}

	@Nullable
	public String getGroup() {
		return group;
	}

	@NotNull
	public Matcher matcher(@NotNull CharSequence refName) {
		return pattern.matcher(refName);
	}
}
