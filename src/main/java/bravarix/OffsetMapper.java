package bravarix;

import java.util.List;

/**
 * Maps an offset on side A of a diff to the offset it corresponds to on side B.
 */
final class OffsetMapper {

    private final List hunks;

    private final int lengthA;

    OffsetMapper(List hunks, int lengthA) {
        this.hunks = hunks;
        this.lengthA = lengthA;
    }

    /**
     * An offset outside the hunks moves by the lengths changed before it; one inside a hunk maps
     * to the same place in the hunk's B side, at most its last element.
     */
    int map(int offsetA) {
        Assertions.check(offsetA <= lengthA);
        int shift = 0;
        for (Object o : hunks) {
            Hunk hunk = (Hunk) o;
            if (offsetA < hunk.getBeginA()) {
                break;
            }
            if (offsetA < hunk.getEndA()) {
                return hunk.getBeginB() + Math.min(offsetA - hunk.getBeginA(), Math.max(hunk.getLengthB() - 1, 0));
            }
            shift = hunk.getEndB() - hunk.getEndA();
        }
        return offsetA + shift;
    }
}
