/*
 * Converts syntax entries to and from preference parts. It stores the matcher's name under
 * "language" and the pattern under "pattern". Reading yields null when either key is missing or no
 * syntax has that name, so no entry is built with a missing matcher or pattern.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SyntaxEntryConverter implements PartConverter {
    @Nullable
    public SyntaxEntry read(@NotNull Preferences config) {
        String pattern = config.get("pattern", null);
        if (pattern == null) {
            return null;
        }

        String languageName = config.get("language", null);
        if (languageName == null) {
            return null;
        }

        // The language is resolved by name through LineHighlights, so a saved name that matches no
        // current syntax makes the whole read yield null.
        FileTypeMatcher matcher = LineHighlights.getSyntaxByName(languageName);
        if (matcher == null) {
            return null;
        }

        SyntaxEntry entry = new SyntaxEntry(matcher);
        entry.pattern = pattern;
        return entry;
    }

    public void write(@NotNull SyntaxEntry entry, @NotNull Preferences config) {
        // Writes the matcher's name rather than the matcher itself, so read can later find the
        // same syntax through getSyntaxByName.
        SettingsHelper.writeString("language", entry.matcher.getName(), config);
        SettingsHelper.writeString("pattern", entry.pattern, config);
    }

    @Nullable
    @Override
    public Object fromPart(@NotNull Preferences part) {
        return this.read(part);
    }

    @Override
    public void toPart(@NotNull Object value, @NotNull Preferences part) {
        // Casts the value, so anything other than a SyntaxEntry fails with ClassCastException.
        SyntaxEntry entry = (SyntaxEntry) value;
        this.write(entry, part);
    }
}
