package bravarix;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The bytes of one line, without its line end; equal when the bytes are.
 */
final class LineText {

    @NotNull
    private final byte[] content;

    LineText(@NotNull byte[] content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LineText && Arrays.equals(content, ((LineText) obj).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }
}
