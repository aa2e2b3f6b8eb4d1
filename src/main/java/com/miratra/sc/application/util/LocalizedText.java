package com.miratra.sc.application.util;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Picks the Chinese variant of a text when the user's language is Chinese, else the English one.
 */
public final class LocalizedText {
	private LocalizedText() {
	}

	@NotNull
	public static String of(@NotNull String english, @NotNull String chinese) {
		return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? chinese : english;
	}
}
