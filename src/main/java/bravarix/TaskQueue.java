package bravarix;

import org.jetbrains.annotations.NotNull;

public interface TaskQueue {
  void submit(@NotNull QueueTask task);

  /**
   * Drops the waiting tasks and tells the running one to stop.
   */
  void cancel();
}
