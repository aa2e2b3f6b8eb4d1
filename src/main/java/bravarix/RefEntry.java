package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * One label entry of a RefSet: a single ref, a local branch with its tracked branch (dual), a
 * plain branch, or a branch combined with a dual label. Iterating yields an IndexPair per ref,
 * with the GitRef as first.
 */
public interface RefEntry extends Iterable<IndexPair> {
	boolean isSingle();

	boolean isDual();

	boolean isBranch();

	boolean isCombined();

	boolean isPinned();

	int getCount();

	GitRef getSingleRef();

	String getLabel();

	GitRef getDualRef();

	String getHeadLabel();

	@Nullable
	Integer getLeftIndex();

	@Nullable
	Integer getRightIndex();

	GitRef getBranchRef();

	String getBranchLabel();
}
