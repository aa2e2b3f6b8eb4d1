package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * An internal inconsistency: two structures that must correspond do not.
 */
public class MissingMappingException extends RuntimeException {
  public MissingMappingException(String message) {
    this(message, null);
  }

  public MissingMappingException(String message, @Nullable String details) {
    super(details != null ? message + " (" + details + ")" : message);
  }
}
