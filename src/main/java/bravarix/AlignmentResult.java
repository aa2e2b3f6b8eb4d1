/*
 * Wraps the list of AlignedBlock values built by one traceback call, in the order they were
 * produced.
 */
package bravarix;

import java.util.List;

public class AlignmentResult {
	private final List<AlignedBlock> blocks;

	protected AlignmentResult(List<AlignedBlock> blocks) {
		this.blocks = blocks;
	}

	public List<AlignedBlock> getBlocks() {
		return blocks;
	}
}
