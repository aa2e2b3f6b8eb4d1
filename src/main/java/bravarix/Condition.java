package bravarix;

/**
 * A simple predicate that provides boolean test result.
 */
public interface Condition {
    /**
     * Calculates result of this test.
     *
     * @return a test result
     */
    boolean isAvailable();
}
