/*
 * Holds one update notice as immutable fields: an id, a date, an optional URL, a message, a note
 * and an optional UpdateRule. getUpdateRule returns null when no rule was given, so callers must
 * check for it before using a rule.
 */
package bravarix;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateInfo {
  private final String id;
  private final Date date;
  @Nullable
  private final URL url;
  private final String message;
  private final String note;
  @Nullable
  private final UpdateRule updateRule;

  public UpdateInfo(@NotNull String id, @NotNull Date date, @Nullable URL url, @NotNull String message, @NotNull String note, @Nullable UpdateRule updateRule) {
    this.id = id;
    this.date = date;
    this.url = url;
    this.message = message;
    this.note = note;
    this.updateRule = updateRule;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public String getNote() {
    return note;
  }

  @Nullable
  public UpdateRule getUpdateRule() {
    return updateRule;
  }
}
