/*
 * Finds one path inside one or more Git trees walked side by side, then lets callers step on
 * through the entries. find places a TreeWalk on the first match and hands it to a new finder,
 * advance moves that walk on, and the getters read the current entry. The nth argument is the
 * index of a tree, counted in the order the ids were given.
 */
package bravarix;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeEntryFinder {
    private final TreeWalk walk;
    @NotNull private final RepositoryHandle2 handle;

    @Nullable
    @SneakyThrows
    static TreeEntryFinder find(Repository git, RepoPath upperPath, boolean isDir, RepositoryHandle2 handle, GitOid... treeIds) {
        final ObjectId[] objectIds = toObjectIds(treeIds);
        try (final ObjectReader objectReader = git.newObjectReader()) {
            final TreeWalk tw = new TreeWalk(objectReader);
            final PathTreeFilter filter = PathTreeFilter.forPath(upperPath.getRelativeString(), isDir);
            tw.setFilter(filter);
            // The walk is not recursive: the loop enters a subtree only when its entry does not
            // match, so it decides each descent itself.
            tw.reset(objectIds);
            tw.setRecursive(false);
            while (tw.next()) {
                if (filter.matches(tw)) {
                    return new TreeEntryFinder(tw, handle);
                } else if (tw.isSubtree()) {
                    tw.enterSubtree();
                }
            }
        } catch (IOException | IllegalArgumentException ie) {
            // IO and argument errors become CommandException, which SneakyThrows throws without a
            // declaration.
            throw new CommandException(ie);
        }
        // Reached when the walk ends without any matching entry.
        return null;
    }

    TreeEntryFinder(TreeWalk walk, @NotNull RepositoryHandle2 handle) {
        this.walk = walk;
        this.handle = handle;
    }

    /**
     * Advance to the next path in the tree.
     * Returns true for the next path, and returns false if
     * no further path is found.
     */
    @SneakyThrows
    public boolean advance() {
        // The handle check runs before each step, so a disposed handle or a call from another
        // thread fails here.
        handle.checkUsable();
        try {
            return walk.next();
        } catch (IOException | IllegalArgumentException ie) {
            throw new CommandException(ie);
        }
    }

    public byte[] getRawPath() {
        return walk.getRawPath();
    }
    public int getRawPathLength() {
        return walk.getPathLength();
    }

    public String getPathString() {
        return walk.getPathString();
    }

    @Nullable
    public GitOid getObjectId(int nth) { return IdConverter.wrapNullable(walk.getObjectId(nth)); }

    @NotNull
    public FileType getFileMode(int nth) {
        final FileType result = FileType.fromFileMode(walk.getFileMode(nth));
        return result;
    }

    /**
     * At the current entry, compares the object ids found in trees nth and nthPrevious.
     */
    public boolean idEqual(int nth, int nthPrevious) {
        return walk.idEqual(nth, nthPrevious);
    }

    private static ObjectId[] toObjectIds(final GitOid[] ids) {
        final ObjectId[] result = new ObjectId[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = IdConverter.toObjectId(ids[i]);
        }
        return result;
    }
}
