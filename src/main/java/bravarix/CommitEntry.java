/*
 * Holds one commit as an element of CommitRangeList. It carries an optional line key and an index
 * that isKept and toCommitList compare, plus a visited flag that filterEntries resets and sets as
 * scratch state.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitEntry {

	@NotNull
	final CommitRef commit;
	@Nullable
	final LineKey lineKey;
	final int index;
	boolean visited;

	CommitEntry(@NotNull CommitRef commit, @Nullable LineKey lineKey, int index) {
		this.commit = commit;
		this.lineKey = lineKey;
		this.index = index;
	}

	@Override
	public String toString() {
		return commit.getRefName();
	}

}
