/*
 * Progress handle with stop state that can also turn a busy display on and off.
 */
package bravarix;

public interface ProgressReporter extends ProgressHandle, FlagState {
    void showBusy();

    void hideBusy();
}
