/*
 * Pairs a fixed file type matcher with a pattern string that may stay null. The shared converter
 * reads entries from preferences and writes them back.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

final class SyntaxEntry {
    public static final PartConverter converter = new SyntaxEntryConverter();

    @NotNull
    final FileTypeMatcher matcher;
    /**
     * Holds comma-separated file name patterns such as "*.xml, *.xsd"; SyntaxSettings.getSyntax
     * skips an entry while this is null.
     */
    String pattern;

    public SyntaxEntry(@NotNull FileTypeMatcher matcher) {
        this.matcher = matcher;
    }

    @NotNull
    public FileTypeMatcher getMatcher() {
        FileTypeMatcher result = this.matcher;
        return result;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
