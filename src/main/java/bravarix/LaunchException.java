package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Starting the separate updater process failed; the code names the failing step for the
 * update-failure report.
 */
public class LaunchException extends Exception {
  private final String code;

  public LaunchException(@NotNull String code, @NotNull String message) {
    super(message);
    this.code = code;
  }

  @NotNull
  public String getCode() {
    return code;
  }
}
