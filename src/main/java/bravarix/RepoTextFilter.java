package bravarix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the issue ids in a commit message into links, as the repository's bugtraq.logregex and
 * bugtraq.url settings describe; %BUGID% in the URL stands for the id (the regex's first group,
 * or the whole match).
 */
final class RepoTextFilter {
	@Nullable
	private final Pattern pattern;
	@Nullable
	private final String url;

	RepoTextFilter(@NotNull RepoConfig config) {
		String regex = config.getString("bugtraq", null, "logregex");
		this.pattern = regex != null ? Pattern.compile(regex) : null;
		this.url = config.getString("bugtraq", null, "url");
	}

	void process(@NotNull String text, @NotNull TextSink sink) {
		int start = 0;
		if (pattern != null && url != null) {
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				int group = matcher.groupCount() > 0 && matcher.group(1) != null ? 1 : 0;
				sink.write(text.substring(start, matcher.start(group)));
				sink.writePair(matcher.group(group), url.replace("%BUGID%", matcher.group(group)));
				start = matcher.end(group);
			}
		}
		sink.write(text.substring(start));
	}
}
