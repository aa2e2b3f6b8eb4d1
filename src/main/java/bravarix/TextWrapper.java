package bravarix;

import org.jetbrains.annotations.NotNull;

public final class TextWrapper {
    private TextWrapper() {
    }

    /**
     * Breaks the text into lines of at most the given width, between words; a longer word gets
     * a line of its own.
     */
    @NotNull
    public static String wrap(@NotNull String text, int width) {
        final StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                sb.append(Settings.LINE_SEPARATOR);
                lineLength = 0;
            } else if (lineLength > 0) {
                sb.append(' ');
                lineLength++;
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }
}
