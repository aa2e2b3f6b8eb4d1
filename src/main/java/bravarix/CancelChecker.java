/*
 * Long work calls this to stop by throwing CancelledException.
 */
package bravarix;

public interface CancelChecker {
  void checkCancelled() throws CancelledException;
}
