/*
 * Forwards each of the seven Notifier calls unchanged to the delegate given at construction, and
 * returns the delegate's answers for isEnabled and isCheckDue. It adds no state or behaviour of
 * its own. What happens on each update event therefore depends wholly on that delegate.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the update engine's news to the update notifier of the checker.
 */
final class NotifyCallback implements Notifier {
  /**
   * Every method below calls this and nothing else.
   */
  private final Notifier delegate;

  /**
   * The delegate must be non-null, since each call goes straight to it.
   */
  NotifyCallback(@NotNull UpdateChecker owner, @NotNull Notifier delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }

  @Override
  public boolean isCheckDue(@NotNull String version, @NotNull Date releaseDate) {
    return delegate.isCheckDue(version, releaseDate);
  }

  @Override
  public void startDownload(@NotNull String version, int build) {
    delegate.startDownload(version, build);
  }

  @Override
  public void onDownloadProgress(@NotNull String version, int done, int total) {
    delegate.onDownloadProgress(version, done, total);
  }

  @Override
  public void downloadUpdate(@NotNull String version, @NotNull String description, int build, boolean local) {
    delegate.downloadUpdate(version, description, build, local);
  }

  @Override
  public void notifyVersionUpgradeRequired(@NotNull String version, @NotNull String description, int build) {
    delegate.notifyVersionUpgradeRequired(version, description, build);
  }

  @Override
  public void onFetchProblem(@NotNull FetchProblem problem, @NotNull String title, @NotNull String details) {
    delegate.onFetchProblem(problem, title, details);
  }
}
