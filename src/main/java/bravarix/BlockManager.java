/*
 * Lays out items from several columns as consecutive merged blocks on one shared line axis. build
 * walks the items in order and gives each column a range that starts right after that column's
 * previous range. Each block is sized by its widest column range. Blocks are kept in order for
 * findBlockAt and keyed by each column element for findBlock, and every build discards the
 * previous layout.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains the location of blocks between several columns of a virtual text editor.
 * <p>
 * Built from an item iterator, it creates, for each item therein, a merged line range that is accessible through the
 * adequate {@link LineBlock} object, and determines to which block a given line index belongs.
 */
final class BlockManager
{
    private static final Logger LOG = LoggerFactory.getLogger("sc.styledText.virtualBlockManager");

    private final List blocks = new ArrayList();
    private final Map blockByItem = new HashMap();

    private int totalLines;

    public int getTotalLines()
    {
        return totalLines;
    }

    @Nullable
    public LineBlock findBlock(@NotNull Object item)
    {
        return (LineBlock) blockByItem.get(item);
    }

    @Nullable
    public LineBlock findBlockAt(int line)
    {
        for (Iterator i = blocks.iterator(); i.hasNext();)
        {
            LineBlock block = (LineBlock) i.next();
            if (block.getRange().contains(line))
                return block;
        }
        return null;
    }

    public void build(@NotNull Iterator itemIterator, @NotNull List columns)
    {
        blocks.clear();
        blockByItem.clear();
        totalLines = 0;

        for (Iterator i = columns.iterator(); i.hasNext();)
            if (!((ComparableSide) i.next()).isReady())
                return;

        // Holds, per column, the last line index already handed out; starting at -1 makes each
        // column's first range start at 0.
        final int[] realTos = new int[columns.size()];
        Arrays.fill(realTos, -1);

        int totalEnd = -1;

        while (itemIterator.hasNext())
        {
            Object[] item = (Object[]) itemIterator.next();

            final List ranges = new ArrayList();
            int maxEnd = 0;

            for (int i = 0; i < item.length; i++)
            {
                final ComparableSide column = (ComparableSide) columns.get(i);
                final Object block = item[i];

                final Integer blockEnd = column.getEndOf(block);
                final Integer blockStart = column.getStartOf(block);
                // A missing start or end stops the build at once; blocks for earlier items remain,
                // but totalLines stays 0.
                if (blockEnd == null || blockStart == null)
                    return;

                final int end = blockEnd.intValue();
                final int start = blockStart.intValue();

                final int realFrom = realTos[i] + 1;
                int realTo;
                if (end >= start)
                {
                    realTo = column.getAdjustedEnd(start - 1, false) + column.getAdjustedStart(start - 1, true) - 1;
                    if (realTo < realFrom)
                    {
                        LOG.error("to < from");
                        LOG.error("to=" + realTo);
                        LOG.error("from=" + realFrom);
                        LOG.error("realTos=" + Arrays.toString(realTos) + "\n");
                        LOG.error("realRanges=" + ranges);
                        LOG.error("i=" + i);
                        realTo = realFrom;
                    }
                }
                else
                {
                    // The column contributes an empty range: realTo sits one before realFrom, so
                    // the column's cursor does not advance.
                    realTo = realFrom - 1;
                }

                realTos[i] = realTo;
                ranges.add(new LineRange(realFrom, Math.max(realFrom, realTo)));
                // Only the widest column sets the block height. Since maxEnd starts at 0, empty
                // columns with width -1 never shrink it.
                maxEnd = Math.max(maxEnd, realTo - realFrom);
            }

            // Blocks are packed back to back: after a block ending at 4, a block with maxEnd 2
            // spans 5 to 7.
            final int from = totalEnd + 1;
            totalEnd = from + maxEnd;
            final LineBlock b = new LineBlock(new LineRange(from, totalEnd), ranges);

            blocks.add(b);

            for (int i = 0; i < item.length; i++)
                blockByItem.put(item[i], b);
        }

        totalLines = totalEnd + 1;
    }
}
