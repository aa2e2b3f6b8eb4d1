/*
 * Do-nothing monitor: finish and setPending ignore their calls, and isDone always reports false,
 * so a task never sees a stop request.
 */
package bravarix;

class NullProgressMonitor implements ProgressMonitor2 {
    @Override
    public void finish() {
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void setPending(final boolean pending) {
    }
}
