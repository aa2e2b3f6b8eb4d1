package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Escapes texts for the key and the value side of a mapping file line.
 */
final class MappingEscaper {
	private MappingEscaper() {
	}

	@NotNull
	static String escape(@NotNull String text, boolean key) {
		final StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (key) {
				if (c == '=')
					builder.append('\\');
				KeyPattern.appendEscaped(c, builder);
			} else {
				if (c == '$' || c == '\\')
					builder.append('\\');
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
