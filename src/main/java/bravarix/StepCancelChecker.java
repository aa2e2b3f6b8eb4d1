package bravarix;

/**
 * Asked at each step of a diff of leftCount and rightCount elements; throws to give up.
 */
interface StepCancelChecker {
    void checkCancelled(int leftCount, int rightCount) throws CancelledException;
}
