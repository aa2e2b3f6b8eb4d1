package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A translation key, plain and escaped as it is written to a mapping file.
 */
final class MappingKeyPair {
	@NotNull
	final String key;
	@NotNull
	final String escapedKey;

	MappingKeyPair(@NotNull String key, @NotNull String escapedKey) {
		this.key = key;
		this.escapedKey = escapedKey;
	}
}
