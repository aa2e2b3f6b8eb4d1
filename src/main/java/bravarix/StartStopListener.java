package bravarix;

/**
 * To be notified when something was started or stopped.
 *
 */
public interface StartStopListener {
  /**
   * Called when started.
   */
  void start();

  /**
   * Called when stopped.
   */
  void stop();
}
