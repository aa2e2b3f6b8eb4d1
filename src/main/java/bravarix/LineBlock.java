/*
 * Value object for one merged block: an overall line range plus one range per column, fetched by
 * column index through getRangeAt. BlockManager builds these in order and finds them by line or by
 * item.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A fake (merged) block that spans multiple columns in the view.
 * <p>
 * Each block has a single {@link LineRange} that covers it entirely, and additionally a line range for each column that is
 * contained in it. For the block to be valid, the block's range must include the range for each column, as those are merely
 * a subset of the block's range.
 */
final class LineBlock
{
    private final LineRange range;
    private final List ranges;

    public LineBlock(@NotNull LineRange range, @NotNull List ranges)
    {
        this.range = range;
        this.ranges = ranges;
    }

    public LineRange getRange()
    {
        return range;
    }

    public LineRange getRangeAt(int column)
    {
        return (LineRange) ranges.get(column);
    }
}
