/*
 * Wraps a JGit rename detector and tree walk that reset fetches fresh from the suppliers, so reset
 * must come before every other call. scanDiffs and computeRenames first call checkUsable on the
 * supplied handle.
 */
package bravarix;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.CancelledException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

public class RenameDetectorRunner {
	@NotNull
	private final Supplier<RenameDetector> renameDetectorSupplier;
	@NotNull
	private final Supplier<TreeWalk> treeWalkSupplier;
	@NotNull
	private final Supplier<RepositoryHandle2> cacheSupplier;
	private RenameDetector renameDetector;
	private TreeWalk treeWalk;
	private RepositoryHandle2 nodeCache;

	RenameDetectorRunner(@NotNull Supplier<RenameDetector> renameDetectorSupplier, @NotNull Supplier<TreeWalk> treeWalkSupplier, @NotNull Supplier<RepositoryHandle2> cacheSupplier) {
		this.renameDetectorSupplier = renameDetectorSupplier;
		this.treeWalkSupplier = treeWalkSupplier;
		this.cacheSupplier = cacheSupplier;
	}

	/**
	 * Replaces all three collaborators and clears any state the supplied detector holds.
	 */
	public void reset() {
		renameDetector = renameDetectorSupplier.get();
		treeWalk = treeWalkSupplier.get();
		nodeCache = cacheSupplier.get();
		renameDetector.reset();
	}

	public void setRenameLimit(int limit) {
		renameDetector.setRenameLimit(limit);
	}

	public void addCandidates(List<DiffEntry> entries) {
		renameDetector.addAll(entries);
	}

	public boolean isOverRenameLimit() {
		return renameDetector.isOverRenameLimit();
	}

	public int getRenameLimit() {
		return renameDetector.getRenameLimit();
	}

	/**
	 * Walks both trees recursively with parentId first, so entries describe changes from parent to
	 * node; pass them to addCandidates before computeRenames.
	 */
	public Iterable<DiffEntry> scanDiffs(ObjectId parentId, ObjectId nodeId) throws IOException {
		nodeCache.checkUsable();
		treeWalk.setRecursive(true);
		treeWalk.reset(parentId, nodeId);
		return DiffEntry.scan(treeWalk);
	}

	/**
	 * Pairs the added deletions and additions into renames within the rename limit; the progress
	 * monitor can cancel.
	 */
	public List<DiffEntry> computeRenames(ProgressMonitor progress) throws IOException, CancelledException {
		nodeCache.checkUsable();
		return renameDetector.compute(progress);
	}
}
