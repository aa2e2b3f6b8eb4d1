/*
 * Converts a name to Unicode NFC, so composed and decomposed spellings of the same name compare
 * equal.
 */
package com.miratra.io;

import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

public final class FileNameNormalizer {
	private FileNameNormalizer() {
	}

	@NotNull
	public static String normalize(@NotNull String name) {
		return Normalizer.normalize(name, Normalizer.Form.NFC);
	}
}
