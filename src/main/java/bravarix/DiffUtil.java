/*
 * Builds the complete hunk list for a diff. The given hunks stay in their list order, and each gap
 * before, between and after them is compared line by line, adding a hunk for every run of
 * differing lines. A gap must span as many lines on side A as on side B, because its lines are
 * paired by offset.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DiffUtil {

    @NotNull
    public static List diff(@NotNull List renames, @NotNull DiffSource lines, @NotNull Equator equator) {
        int a = -1;
        int d = -1;
        List hunks = new ArrayList<>();

        for (Hunk hunk : (List<Hunk>) renames) {
            int startA = hunk.getBeginA();
            int startB = hunk.getBeginB();
            // the gap before this hunk is compared line by line
            if (a + 1 < startA) {
                Assertions.check(d + 1 < startB);
                hunks.addAll(diffRegion(lines, a + 1, startA - 1, d + 1, startB - 1, equator));
            }

            hunks.add(hunk);
            a = hunk.getEndA() - 1;
            d = hunk.getEndB() - 1;
        }

        // When side A is covered to its end, no trailing gap remains; with no hunks and zero lines
        // on A, -1 >= -1 holds and an empty list comes back.
        if (a >= lines.getLengthA() - 1) {
            return hunks;
        }

        Assertions.check(d < lines.getLengthB() - 1);
        hunks.addAll(diffRegion(lines, a + 1, lines.getLengthA() - 1, d + 1, lines.getLengthB() - 1, equator));
        return hunks;
    }

    /**
     * Returns true only when both indices are in range and the lines differ, so any out-of-range
     * position counts as matching.
     */
    private static boolean differsAt(@NotNull DiffSource source, int start, int end, @NotNull Equator equator) {
        return start >= 0 && end >= 0 && start < source.getLengthA() && end < source.getLengthB() && !equator.areEqual(source.getStringA(start), source.getStringB(end));
    }

    @NotNull
    private static List diffRegion(@NotNull DiffSource textSource, int aFrom, int aUntil, int bFrom, int bUntil, @NotNull Equator equator) {
        Assertions.check(aUntil - aFrom == bUntil - bFrom);
        List regions = new ArrayList<>();
        int changeStart = -1;
        int e = -1;
        int b = bFrom;

        for (int a_4 = aFrom; a_4 <= aUntil; ++a_4, ++b) {
            if (differsAt(textSource, a_4, b, equator)) {
                if (changeStart == -1) {
                    changeStart = a_4;
                }

                e = a_4;
                // A differing last line falls through to the closing step; without that, a run
                // that reaches the region's end would never be recorded.
                if (a_4 < aUntil) {
                    continue;
                }
            }

            // a run of differing lines ended here or at the region's end
            if (changeStart != -1) {
                // Both indices advance together. Example: pairs (3,4) and (4,5) differ, and the
                // pairs (2,3) and (5,6) around them match. The run closes at a_4=5, b=6, so
                // bStart=6-2=4 and bEnd=4+4-3=5, giving Hunk(3,5,4,6) with exclusive ends.
                int bStart = b - (a_4 - changeStart);
                int bEnd = bStart + e - changeStart;
                if (changeStart <= e || bStart <= bEnd) {
                    regions.add(new Hunk(changeStart, e + 1, bStart, bEnd + 1));
                }

                changeStart = -1;
            }
        }

        return regions;
    }

}
