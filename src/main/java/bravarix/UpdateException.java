package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A failure of preparing or installing an update: a message for the user, a short code for the
 * logs and failure files, details, and whether the old installation is still usable
 * (recoverable) and whether the failure is worth a bug report.
 */
public class UpdateException extends IOException {
  private final String code;
  private final String details;
  private final boolean recoverable;
  private final boolean reportable;

  public UpdateException(@NotNull String message, @NotNull String code, @Nullable String details, @Nullable Throwable cause, boolean recoverable, boolean reportable) {
    super(message, cause);
    this.code = code;
    this.details = details != null ? details : "";
    this.recoverable = recoverable;
    this.reportable = reportable;
  }

  @NotNull
  public String getCode() {
    return code;
  }

  @NotNull
  public String getReason() {
    return code;
  }

  @NotNull
  public String getDetails() {
    return details;
  }

  @NotNull
  public String getLogMessage() {
    return getMessage() + " (" + code + ")";
  }

  public boolean isRecoverable() {
    return recoverable;
  }

  public boolean isReportable() {
    return reportable;
  }
}
