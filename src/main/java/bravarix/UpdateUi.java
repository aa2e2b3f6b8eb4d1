package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * What the updater shows of its steps; prompt() returns when the user retries.
 */
interface UpdateUi {
  void start();

  void copying();

  void activating();

  void activated();

  void finished();

  void cleaningUp();

  void prompt(@NotNull String summary, @NotNull String message);

  void warn(@NotNull String summary, @NotNull String message);

  void fail(@NotNull String summary, @NotNull String message);
}
