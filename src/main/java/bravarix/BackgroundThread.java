package bravarix;

/**
 * A daemon thread doing one job; what the job throws goes to the thread's uncaught-exception
 * handler, which records it in the bug file.
 */
abstract class BackgroundThread extends Thread {
  private static int counter;

  protected BackgroundThread() {
    super("Background-" + nextNumber());
    setDaemon(true);
  }

  private static synchronized int nextNumber() {
    return ++counter;
  }

  protected abstract void work() throws Exception;

  @Override
  public final void run() {
    try {
      work();
    } catch (Exception e) {
      getUncaughtExceptionHandler().uncaughtException(this, e);
    }
  }
}
