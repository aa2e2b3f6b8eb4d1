package bravarix;

public interface Condition2 {
	/**
	 * Tests whether the condition is satisfied.
	 */
	boolean isSatisfied();
}
