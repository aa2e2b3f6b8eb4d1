/*
 * Turns an asynchronous dialog into a blocking call for a non-UI thread. awaitResult posts
 * startTask to the UI thread and waits on a semaphore that starts with no permits. handleOption,
 * called when an option is chosen, stores the result and releases one permit, which wakes the
 * waiter.
 */
package bravarix;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

public abstract class BlockingTask implements DialogListener {

  private final Semaphore done;
  private volatile int result;
  protected volatile Dialog task;

  @NotNull
  protected abstract Dialog createTask();

  protected BlockingTask() {

    this.done = new Semaphore( 0 );
  }

  @Override
  public void handleOption( int result ) {

    this.result = result;
    done.release();
  }

  public boolean isConfirmed() {

    UiThread.checkNotUiThread();
    awaitResult();
    // Returns true only for result 2.
    return result == 2;
  }

  public int getResult() {

    UiThread.checkNotUiThread();
    awaitResult();
    return result;
  }

  protected void startTask() {

    task = createTask();
    task.open( this );
  }

  private void awaitResult() {

    // Each call builds and opens a new dialog and waits for that dialog's option.
    UiThread.runLater( this::startTask );
    done.acquireUninterruptibly();
  }
}
