/*
 * Immutable summary of one subtree log run: the connectivity flag, a read-only view of the paths
 * left unwalked, three counts from the walk, and whether any pass queued a further path.
 */
package bravarix;

import java.util.Collections;
import java.util.Set;

public class SubtreeLogResult {

    private final boolean changed;

    private final Set/*<RepoPath>*/ remaining;

    private final int firstCount;
    private final int processedCount;
    private final int secondCount;

    private final boolean iterated;

    public SubtreeLogResult(boolean changed, Set/*<RepoPath>*/ paths, int firstCount, int processedCount, int secondCount, boolean iterated) {
        this.changed = changed;
        this.remaining = Collections.unmodifiableSet(paths);
        this.firstCount = firstCount;
        this.processedCount = processedCount;
        this.secondCount = secondCount;
        this.iterated = iterated;
    }

}
