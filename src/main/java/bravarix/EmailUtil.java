package bravarix;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class EmailUtil {
	private static final String URL_RESERVED = ":/?#[]@!$&'()*+,;=%";

	private EmailUtil() {
	}

	@NotNull
	public static String normalize(@NotNull String value) {
		return value.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * Percent-encodes the characters that may not stand in a URL; the reserved ones are kept when {@code keepReserved} is set.
	 */
	@NotNull
	public static String encode(@NotNull String value, boolean keepReserved) {
		StringBuilder result = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0 || keepReserved && URL_RESERVED.indexOf(c) >= 0))
				result.append(c);
			else
				result.append('%').append(String.format("%02X", (int) c));
		}
		return result.toString();
	}

	/**
	 * Shows control characters, and with {@code escapeNonAscii} also the non-ASCII ones, as Java escapes.
	 */
	@NotNull
	public static String format(@NotNull String value, boolean escapeNonAscii) {
		StringBuilder result = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\n': result.append("\\n"); break;
			case '\r': result.append("\\r"); break;
			case '\t': result.append("\\t"); break;
			default:
				if (c < 0x20 || escapeNonAscii && c > 0x7e)
					result.append(String.format("\\u%04x", (int) c));
				else
					result.append(c);
			}
		}
		return result.toString();
	}
}
