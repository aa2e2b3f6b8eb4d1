/*
 * Declares the ways update results can be shown to the user, extending Notifier: a levelled
 * notification with an optional click action, a dialog, a warning and a survey. Every method also
 * receives the UpdatePrefs in effect.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdateNotifier extends Notifier {

  void showNotification(int level,
                        @NotNull String title,
                        @Nullable String text,
                        @Nullable String errorText,
                        @Nullable Runnable onClick,
                        @NotNull UpdatePrefs updatePrefs);

  /**
   * In showDialog and showWarning, signatureError is the only argument that may be null.
   */
  void showDialog(@NotNull String title,
                  @NotNull String text,
                  @NotNull String products,
                  @NotNull String location,
                  @Nullable String signatureError,
                  @NotNull UpdatePrefs updatePrefs);

  void showWarning(@NotNull String text,
                   @NotNull String tip,
                   @NotNull String title,
                   @Nullable String signatureError,
                   @NotNull UpdatePrefs updatePrefs);

  void showSurvey(@NotNull Survey survey, @NotNull UpdatePrefs updatePrefs);
}
