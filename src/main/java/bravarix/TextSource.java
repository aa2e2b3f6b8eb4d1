package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Indexed access to the contents on either side of a diff.
 */
public interface TextSource {

    /**
     * Returns the line at the provided index on side A.
     */
    @NotNull
    String getStringA(int index);

    /**
     * Returns the line at the provided index on side B.
     */
    @NotNull
    String getStringB(int index);

}
