/*
 * Progress callback given a commit reference and read count; NO_OP ignores both.
 */
package bravarix;

public interface ProgressListener {
	ProgressListener NO_OP = (id, readCount) -> {
	};

	void processing(CommitRef2 id, long readCount);
}
