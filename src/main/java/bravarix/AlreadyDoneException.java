/*
 * Throws a checked exception when a given non-null flag state reports done.
 */
package bravarix;

public class AlreadyDoneException extends Exception {

  public static void throwIfDone(FlagState state) throws AlreadyDoneException {
    if (state != null && state.isDone()) {
      throw new AlreadyDoneException();
    }
  }
}
