/*
 * Callback with no arguments or result, run by ShellTracker.runCallbacks.
 */
package bravarix;

public interface Callback3 {

  void run();
}
