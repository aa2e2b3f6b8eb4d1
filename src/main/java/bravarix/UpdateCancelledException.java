package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The user cancelled the update; not a failure, so it is neither reported nor written as one.
 */
public class UpdateCancelledException extends UpdateException {
  public UpdateCancelledException(@NotNull String message) {
    super(message, "cancelled", null, null, true, false);
  }
}
