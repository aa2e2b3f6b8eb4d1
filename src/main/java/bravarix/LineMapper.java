/*
 * Maps a line number in a left text to the matching line in a right text by going through a center
 * text. One diff links left to center and another links center to right. mapLine chains the two
 * hunks that cover a line, projects its position, and searches the right hunk for an equal line.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineMapper {

    private final LineList leftLines;
    private final LineList rightLines;
    private final List leftLinks;
    private final List rightLinks;

    @Nullable
    public static LineMapper create(@Nullable RevisionText left, @Nullable RevisionText right, @Nullable RevisionText center)
            throws IOException {

        LineList a = toLines(left);
        LineList b = toLines(right);
        // A missing center becomes an empty line list, so both diffs run against nothing instead
        // of failing.
        LineList o = (center != null) ? toLines(center) : LineReader.read(new ByteArrayInputStream(new byte[0]), new byte[] {'\n'});

        // Null or binary input on any side means no mapping can be built.
        if (a == null || b == null || o == null) {
            return null;
        }

        return build(a, b, o);
    }

    private static LineMapper build(LineList a, LineList b, LineList o) {
        List leftLinks = Diffs.diff(a, o);
        List rightLinks = Diffs.diff(o, b);
        return new LineMapper(a, b, leftLinks, rightLinks);
    }

    private LineMapper(@NotNull LineList leftLines, @NotNull LineList rightLines, @NotNull List leftLinks, @NotNull List rightLinks) {
        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.leftLinks = leftLinks;
        this.rightLinks = rightLinks;
    }

    @Nullable
    public Integer mapLine(int origin) {

        Hunk rl = null;
        for (Object ll : leftLinks) {
            Hunk h = (Hunk)ll;
            // Hunk bounds are inclusive at both ends, and the first hunk covering origin is used.
            if (h.getStart() <= origin && origin <= h.getEnd()) {
                rl = h;
                break;
            }
        }

        if (rl == null) {
            return null;
        }

        Hunk rr = null;
        for (Object rll : rightLinks) {
            Hunk h = (Hunk)rll;
            // Ranges are widened with Math.max, so a hunk whose end comes before its start is
            // treated as a single point.
            int rlEnd = Math.max(rl.getOtherStart(), rl.getOtherEnd());
            int rEnd = Math.max(h.getStart(), h.getEnd());
            if (rEnd >= rl.getOtherStart() && h.getStart() <= rlEnd) {
                rr = h;
                break;
            }
        }

        if (rr == null) {
            return null;
        }

        LineText line = leftLines.lineAt(origin);
        // Projects origin through both hunks by their offsets. Origin 10 in a left hunk starting
        // at 8 with other start 20 gives 22 in the center. A right hunk starting at 21 with other
        // start 30 then gives 31.
        int delta = (origin - rl.getStart() + rl.getOtherStart()) - rr.getStart() + rr.getOtherStart();

        int hi = Math.min(rr.getOtherEnd(), delta);
        // Searches from the projected line back to the hunk start first, so an equal line at or
        // before the projection wins over one after it.
        for (int i = hi; i >= rr.getOtherStart(); i--) {
            if (rightLines.lineAt(i).equals(line)) {
                return i;
            }
        }

        // Then searches forward from just past the projection to the hunk end. If no right line
        // equals the origin line, the result is null.
        int lo = Math.max(rr.getOtherStart(), delta + 1);
        for (int i = lo; i <= rr.getOtherEnd(); i++) {
            if (rightLines.lineAt(i).equals(line)) {
                return i;
            }
        }

        return null;
    }

    @Nullable
    private static LineList toLines(@Nullable RevisionText a) {
        if (a == null || a.isBinary()) {
            return null;
        }

        LineList result = new LineList();
        for (Object o : a.getLines()) {
            LineRevision r = (LineRevision)o;
            result.add(r.getContent());
        }

        return result;
    }
}
