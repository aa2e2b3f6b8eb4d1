package bravarix;

/**
 * A job that reads a stream on a thread of its own.
 */
public abstract class ThreadBase implements Runnable {
  protected abstract void logLines();

  @Override
  public void run() {
    logLines();
  }
}
