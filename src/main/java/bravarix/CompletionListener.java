package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of a completion request.
 */
public interface CompletionListener<T> {
  void onResult(@NotNull T result);

  void onNoResult();
}
