package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Work that a task queue runs in the background; it stops early once the flag is done.
 */
public interface QueueTask {
  String getName();

  void run(@NotNull FlagState flag) throws AlreadyDoneException;
}
