/*
 * Implements every UpdateListener callback with an empty body, so it can stand in where a listener
 * is required, or be subclassed to override only some callbacks.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class NoOpUpdateListener implements UpdateListener {
  @Override
  public void onVersion(@NotNull ProductVersion productVersion) {
  }

  @Override
  public void onInfo(@NotNull UpdateInfo info) {
  }

  @Override
  public void onMajor(@NotNull MajorVersion major) {
  }

  @Override
  public void onSurvey(@NotNull Survey survey) {
  }

  @Override
  public void onError(@NotNull String text, @NotNull IOException e) {
  }

  @Override
  public void buildRuleNames() {

  }
}
