/*
 * Keeps the user's file name patterns per syntax and a color per token style, both read from one
 * preferences node. The constructor loads the stored entries and colors. reload reconciles the
 * entries with the syntaxes LineHighlights knows, adding default entries and dropping stale ones.
 * getSyntax then resolves a file name, first through LineHighlights and then through the entry
 * patterns, and falls back to NONE.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SyntaxSettings {
	private final List entries;
	private final Map colorsByType;
	private final Preferences config;

	public SyntaxSettings(Preferences config) {
		this.entries = new ArrayList();
		this.colorsByType = new HashMap();
		this.config = config;
		// Each part stored under "entries" is converted through SyntaxEntry.converter; the
		// constructor relies on requireValue finding that value.
		entries.addAll(config.requireValue("entries").convertParts(SyntaxEntry.converter));

		for (int i = 0, n = TokenStyle.all.size(); i < n; i++) {
			TokenStyle style = (TokenStyle) TokenStyle.all.get(i);
			// The map is still being filled here and each style appears once in TokenStyle.all, so
			// this lookup yields null and no default reaches ThemeColor.load. Keys take the form
			// "color-" plus the style name, for example "color-keyword".
			ThemeColor defaultColor = (ThemeColor) colorsByType.get(style);
			ThemeColor color = ThemeColor.load(config, "color-" + style.getName(), defaultColor);
			colorsByType.put(style, color);
		}
	}

	public void reload() {
		Map map = new HashMap();
		// Indexes the existing entries by matcher so a syntax that is already configured keeps its
		// saved pattern. If two entries share a matcher, the later one wins and the earlier one is
		// dropped by retainAll.
		for (int i = 0, n = entries.size(); i < n; i++) {
			SyntaxEntry entry = (SyntaxEntry) entries.get(i);
			map.put(entry.getMatcher(), entry);
		}

		Set set = new HashSet();

		List syntaxes = LineHighlights.getSyntaxes();
		for (int i = 0, n = syntaxes.size(); i < n; i++) {
			IndexPair pair = (IndexPair) syntaxes.get(i);
			FileTypeMatcher matcher = (FileTypeMatcher) pair.first;
			SyntaxEntry entry = (SyntaxEntry) map.get(matcher);
			if (entry != null) {
				set.add(entry);
				continue;
			}

			// A syntax without an entry gets a new one whose pattern lists its extensions; for
			// example, extensions xml and xsd give "*.xml, *.xsd".
			entry = new SyntaxEntry(matcher);
			set.add(entry);

			StringBuilder patternBuilder = new StringBuilder();
			for (int j = 0, m = ((List) pair.second).size(); j < m; j++) {
				String extension = (String) ((List) pair.second).get(j);
				if (patternBuilder.length() > 0) {
					patternBuilder.append(", ");
				}
				patternBuilder.append("*.");
				patternBuilder.append(extension);
			}

			entry.setPattern(patternBuilder.toString());
			entries.add(entry);

			// Creates a new part under "entries" and writes the new entry into it, so the default
			// is also stored in the preferences.
			Preferences part = config.requireValue("entries").createPart();
			SyntaxEntry.converter.toPart(entry, part);
		}

		// Keeps only entries collected in the set. SyntaxEntry does not override equals, so this
		// compares by identity, and entries whose matcher is no longer among the syntaxes are
		// removed.
		entries.retainAll(set);
	}

	@NotNull
	public FileTypeMatcher getSyntax(@NotNull String fileName) {
		// The lookup by file name in LineHighlights comes first; configured patterns are tried
		// only when it returns null.
		FileTypeMatcher syntax = LineHighlights.getSyntaxByFileName(fileName);
		if (syntax != null) {
			return syntax;
		}

		for (int i = 0, n = entries.size(); i < n; i++) {
			SyntaxEntry entry = (SyntaxEntry) entries.get(i);
			if (entry.pattern == null) {
				continue;
			}
			// Splits on commas and trims each non-blank part, so "*.xml, *.xsd" tests "*.xml" and
			// then "*.xsd". The first matching entry in list order wins.
			for (String pattern : entry.pattern.split(",")) {
				if (!pattern.isBlank() && new SearchPattern(pattern.trim(), false).matches(fileName)) {
					return entry.getMatcher();
				}
			}
		}
		return FileTypeMatcher.NONE;
	}

	@NotNull
	public ThemeColor getColor(TokenStyle style, ThemeColor defaultColor) {
		// A stored color takes precedence; the caller's default is returned only when the map
		// holds null for this style.
		ThemeColor color = (ThemeColor) colorsByType.get(style);
		if (color != null) {
			defaultColor = color;
		}

		return defaultColor;
	}
}
