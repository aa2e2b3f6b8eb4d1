package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Escapes text for SWT labels, where a single '&' marks the mnemonic.
 */
public final class UrlCodec {
	private UrlCodec() {
	}

	@NotNull
	public static String encode(@NotNull String text) {
		return text.replace("&", "&&");
	}
}
