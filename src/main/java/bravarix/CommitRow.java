package bravarix;

/**
 * A commit row of the log table.
 */
public interface CommitRow extends LinkSource {
	boolean isHighlighted();
}
