/*
 * Stop-state monitor that a task also calls finish on when it ends; NO_OP ignores all calls.
 */
package bravarix;

public interface ProgressMonitor2 extends FlagState {
    void finish();

    ProgressMonitor2 NO_OP = new NullProgressMonitor();
}
