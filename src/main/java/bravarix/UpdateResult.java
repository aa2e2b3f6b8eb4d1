/*
 * Adds commits parsed, the number of new roots and a state id to the root counts; a zero
 * newRootCount makes NodeCache log an up-to-date message.
 */
package bravarix;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public class UpdateResult extends RootCounts {
	private final int commitsParsed;
	final int newRootCount;
	private final BigInteger stateId;

	public UpdateResult(int rootCount, int processedCount, int commitsParsed, int newRootCount, @NotNull BigInteger stateId) {
		super(rootCount, processedCount);
		this.commitsParsed = commitsParsed;
		this.newRootCount = newRootCount;
		this.stateId = stateId;
	}

	public int getCommitsParsed() {
		return this.commitsParsed;
	}
}
