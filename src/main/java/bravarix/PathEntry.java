/*
 * One tracked path split into segments, with per-level ids and modes, a deleted flag (null until
 * set) and a parent-commit link.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

class PathEntry {
    final String[] path;

    ObjectId[] ids;
    FileMode[] modes;
    Boolean deleted;
    @Nullable PathEntry parent;

    public PathEntry(String[] path) {
        this.path = path;
    }
}
