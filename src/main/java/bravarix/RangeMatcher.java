/*
 * Matches entries between two lists up to a maximum depth, and provides a helper that tests
 * whether one block nests inside another.
 */
package bravarix;

import java.io.IOException;
import java.util.List;

public interface RangeMatcher {

    /**
     * True when right lies within left on both sides, with inclusive bounds.
     */
    static boolean contains(MatchBlock left, MatchBlock right) {
        return (left.leftStart <= right.leftStart && right.leftEnd <= left.leftEnd &&
                left.rightStart <= right.rightStart && right.rightEnd <= left.rightEnd);
    }

    List match(List entries, int start, List entries2, KeyedValue leftCommit, int depth, int maxDepth) throws IOException;
}
