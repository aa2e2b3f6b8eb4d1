/*
 * Callbacks for an update check's results. ListenerUpdateCheck calls either onError alone, or the
 * result callbacks followed by buildRuleNames.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface UpdateListener {

  void onVersion(@NotNull ProductVersion productVersion);

  void onInfo(@NotNull UpdateInfo info);

  void onMajor(@NotNull MajorVersion major);

  void onSurvey(@NotNull Survey survey);

  void onError(@NotNull String text, @NotNull IOException e);

  void buildRuleNames();
}
