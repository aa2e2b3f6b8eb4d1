/*
 * Counts diff steps and aborts a comparison whose step count outgrows its input size. It also
 * polls an outer cancel checker every million steps.
 */
package bravarix;

class CancelCheckCounter implements StepCancelChecker {
    final InnerLineDiff diffSource;
    final CancelChecker cancelChecker;
    private int checkCount;

    CancelCheckCounter(InnerLineDiff diffSource, CancelChecker cancelChecker) {
        this.diffSource = diffSource;
        this.cancelChecker = cancelChecker;
    }

    @Override
    public void checkCancelled(int leftCount, int rightCount) throws CancelledException {
        checkCount++;

        // give up once the step count grows well beyond (left * right)^0.6
        if ((checkCount % InnerLineDiff.checkInterval) == 0
                && checkCount > Math.pow(leftCount * (long) rightCount, 0.6)) {
            throw new CancelledException();
        }

        if ((checkCount % 1_000_000) == 0) {
            cancelChecker.checkCancelled();
        }
    }
}
