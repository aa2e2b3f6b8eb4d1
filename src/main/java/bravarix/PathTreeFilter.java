/*
 * A JGit tree filter for a single path. Inclusion is delegated to PathFilter, while matches tells
 * whether the walk stands exactly on that path with the expected kind of entry.
 */
package bravarix;

import java.io.IOException;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

final class PathTreeFilter extends TreeFilter {
	private final PathFilter pathFilter;
	private final String path;
	private final boolean isDir;

	static PathTreeFilter forPath(@NotNull String path, boolean isDir) {
		return new PathTreeFilter(path, isDir);
	}

	private PathTreeFilter(@NotNull String path, boolean isDir) {
		this.pathFilter = PathFilter.create(path);
		this.path = path;
		this.isDir = isDir;
	}

	boolean matches(@NotNull TreeWalk walk) {
		// A directory must be a subtree entry and a file must not be, so a file and a folder with
		// the same path are told apart.
		return walk.isSubtree() == isDir && walk.getPathString().equals(path);
	}

	@Override
	public boolean include(TreeWalk walk) throws IOException {
		return pathFilter.include(walk);
	}

	@Override
	public boolean shouldBeRecursive() {
		// The walk does not enter subtrees on its own; the caller decides when to descend.
		return false;
	}

	@Override
	public TreeFilter clone() {
		// Returning the same instance is enough, since nothing here changes after construction.
		return this;
	}
}
