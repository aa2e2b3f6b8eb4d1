/*
 * Runs tasks one at a time: pending entries wait in a deque, and at most one runs on the executor.
 * Each run polls the next entry in its finally block, however the run ends. An entry also serves
 * as its task's FlagState, so cancel marks queued and running entries done, and a running task can
 * read that through isDone.
 */
package bravarix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs its tasks one after the other on the runner.
 */
public final class SerialTaskQueue implements TaskQueue {

  private static final Logger LOG = LoggerFactory.getLogger("bravarix.tasks");

  private final Executor runner;
  private final Deque<Entry> pending = new ArrayDeque<>();
  @Nullable
  private Entry running;

  public SerialTaskQueue(@NotNull Executor runner) {
    this.runner = runner;
  }

  @Override
  public synchronized void submit(@NotNull QueueTask task) {
    pending.add(new Entry(task));
    // Only an idle queue starts work here; a busy queue takes the entry up when the running task
    // finishes.
    if (running == null) {
      startNext();
    }
  }

  @Override
  public synchronized void cancel() {
    for (Entry entry : pending) {
      entry.done = true;
    }
    pending.clear();
    if (running != null) {
      running.done = true;
    }
  }

  private synchronized void startNext() {
    final Entry entry = pending.poll();
    // running becomes null when the deque is empty, which lets the next submit start work again.
    running = entry;
    if (entry != null) {
      runner.execute(() -> run(entry));
    }
  }

  private void run(@NotNull Entry entry) {
    try {
      // An entry marked done before it starts is skipped, but its finally still moves on to the
      // next entry.
      if (!entry.done) {
        entry.task.run(entry);
      }
    } catch (AlreadyDoneException ignored) {
    } catch (RuntimeException e) {
      LOG.error(entry.task.getName() + " failed", e);
    } finally {
      startNext();
    }
  }

  private static final class Entry implements FlagState {
    final QueueTask task;
    volatile boolean done;

    Entry(QueueTask task) {
      this.task = task;
    }

    @Override
    public boolean isDone() {
      return done;
    }

    @Override
    public void setPending(boolean value) {
    }
  }
}
