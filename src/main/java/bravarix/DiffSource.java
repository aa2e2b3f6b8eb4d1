package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Indexed access to the contents of a diff.
 */
public interface DiffSource extends TextSource {

    /**
     * Returns the lines on each side represented as a {@link LineDiffSequence}.
     */
    @NotNull
    LineDiffSequence toDiffSequence(@NotNull Equator equator);

    /**
     * Returns the number of lines on side A.
     */
    int getLengthA();

    /**
     * Returns the number of lines on side B.
     */
    int getLengthB();

}
