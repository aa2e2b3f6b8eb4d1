package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * One colour of a scheme: the colour stored under its key, or else the default that the scheme's
 * light or dark defaults set.
 */
public final class ColorPreference {
	private final Preferences prefs;
	private final String key;
	private ThemeColor defaultColor = ThemeColor.BLACK;

	public ColorPreference(@NotNull Preferences prefs, @NotNull String key) {
		this.prefs = prefs;
		this.key = key;
	}

	public void set(@NotNull ThemeColor color) {
		defaultColor = color;
	}

	@NotNull
	public ThemeColor get() {
		final ThemeColor color = ThemeColor.load(prefs, key, defaultColor);
		return color != null ? color : defaultColor;
	}

	@NotNull
	public ThemeColor getValue() {
		return get();
	}
}
