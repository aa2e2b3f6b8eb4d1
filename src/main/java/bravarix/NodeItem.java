package bravarix;

/**
 * The line a ListNode stands for.
 */
public interface NodeItem {
	boolean isRemoved();
}
