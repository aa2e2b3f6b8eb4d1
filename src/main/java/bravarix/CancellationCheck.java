package bravarix;

/**
 * Interface for handling cancellation of tasks.
 */
public interface CancellationCheck {
  public static final CancellationCheck NONE = () -> {
    // do nothing
  };

  public void checkCancelled() throws CancelledException2;
}
