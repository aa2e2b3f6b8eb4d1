/*
 * Text column of the file search result table that shows a hit's matching path names joined by
 * commas, or a shortened commit message when the hit has no paths.
 */
package bravarix;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DetailsColumn extends TextColumnBase
{
    final FileSearchDialog dialog;

    DetailsColumn(FileSearchDialog dialog, String columnId)
    {
        super(columnId);
        this.dialog = dialog;
    }

    @Nullable
    public String getDetails(@NotNull SearchHit value)
    {
        int count = 0;
        StringBuilder details = new StringBuilder();
        List paths = value.getPaths();
        if (paths.size() > 0)
        {
            Iterator iter = paths.iterator();
            while (iter.hasNext())
            {
                NamedRef ref = (NamedRef)iter.next();
                // Post-increment means checks run against 0..10 for the first 11 names; the 12th
                // element appends "..." right after the last name, without a comma, and stops,
                // while exactly 11 paths produce no ellipsis.
                if (count++ > 10)
                {
                    details.append("...");
                    break;
                }

                if (details.length() > 0)
                {
                    details.append(", ");
                }
                details.append(ref.getName());
            }
        }
        else
        {
            // With an empty path list, the commit message is shown instead, shortened by
            // shortenMedium.
            CommitInfo info = value.getInfo();
            details.append(CommitMessages.shortenMedium(info.getMessage()));
        }

        return details.toString();
    }

    @Override
    @Nullable
    public String getText(@NotNull Object value)
    {
        return getDetails((SearchHit)value);
    }
}
