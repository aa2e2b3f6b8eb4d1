/*
 * Holds the date pattern under the "pattern" key of its preferences node. The DateFormat is built
 * once, in the constructor.
 */
package bravarix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "dateFormat" node of settings.yml: the pattern of the shown dates, read at start.
 */
public final class DateFormatSettings {
	private final Preferences node;
	private final DateFormat dateFormat;

	public DateFormatSettings(@NotNull Preferences node) {
		this.node = node;
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String pattern = getPattern();
		// A missing pattern, or one that SimpleDateFormat rejects, falls back to the locale's
		// SHORT date and time format.
		if (pattern != null) {
			try {
				format = new SimpleDateFormat(pattern);
			} catch (IllegalArgumentException ignored) {
			}
		}
		this.dateFormat = format;
	}

	@Nullable
	public String getPattern() {
		return node.get("pattern", null);
	}

	public void setPattern(@Nullable String pattern) {
		// Only the stored value changes; dateFormat keeps the pattern read at construction.
		SettingsHelper.writeString("pattern", pattern, node);
	}

	@NotNull
	public DateFormat getDateFormat() {
		// Each caller gets its own clone, because DateFormat instances are not safe to share
		// across threads.
		return (DateFormat) dateFormat.clone();
	}
}
