/*
 * Static int-array helpers.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class IntArrays {

    private IntArrays() {
    }

    /**
     * Whether a value lies in [from, to).
     */
    public static boolean containsAnyInRange(@NotNull int[] values, int from, int to) {
        // Linear scan that returns true at the first hit. An empty array, or from >= to, gives
        // false.
        for (int value : values) {
            if (value >= from && value < to) {
                return true;
            }
        }
        return false;
    }
}
