/*
 * Holds the size and modification time of one reflog file plus the ids read from it; reflogIds
 * stays null until ReflogRoots fills it.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class FileStamp {
    private final long size;
    private final long lastModified;
    Set reflogIds;

    public static boolean isSameStamp(@NotNull FileStamp left, @NotNull FileStamp right) {
        // reflogIds plays no part in the comparison, so a stamp carrying ids matches a fresh one.
        return left.size == right.size && left.lastModified == right.lastModified;
    }

    public FileStamp(long size, long lastModified) {
        this.size = size;
        this.lastModified = lastModified;
    }
}
