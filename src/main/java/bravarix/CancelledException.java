package bravarix;

/**
 * Thrown when a computation gives up because it was cancelled or ran out of its budget.
 */
public class CancelledException extends RuntimeException {
  public CancelledException() {
    super("Cancelled");
  }
}
