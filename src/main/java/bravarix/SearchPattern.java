package bravarix;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A file name pattern with the wildcards {@code *} and {@code ?} ({@code **} also crosses folders). A pattern without
 * a slash is matched against the last path segment only, one with a slash against the path's end.
 */
public final class SearchPattern {
	private final Pattern regex;
	private final boolean wholePath;

	public SearchPattern(@NotNull String pattern, boolean caseSensitive) {
		this.wholePath = pattern.indexOf('/') >= 0;
		StringBuilder builder = new StringBuilder(wholePath && !pattern.startsWith("/") ? "(?:.*/)?" : "");
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
				builder.append(".*");
				i++;
			} else if (c == '*') {
				builder.append("[^/]*");
			} else if (c == '?') {
				builder.append("[^/]");
			} else {
				builder.append(Pattern.quote(String.valueOf(c)));
			}
		}
		this.regex = Pattern.compile(builder.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	public boolean matches(@NotNull String path) {
		String subject = wholePath ? path : path.substring(path.lastIndexOf('/') + 1);
		return regex.matcher(subject).matches();
	}
}
