package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * On the UI thread, replaces the download notice by the notice that the new version is ready and
 * is installed at the next start, or that the installation can't be updated.
 */
final class DownloadFinishedAction implements Runnable {
  private final UpdateNotifier2 owner;
  @Nullable
  private final UpdateException failure;
  private final String version;
  private final int build;
  private final boolean local;
  private final String description;

  DownloadFinishedAction(@NotNull UpdateNotifier2 owner, @Nullable UpdateException failure, @NotNull String version, int build, boolean local, @NotNull String description) {
    this.owner = owner;
    this.failure = failure;
    this.version = version;
    this.build = build;
    this.local = local;
    this.description = description;
  }

  @Override
  public void run() {
    if (owner.currentNotification != null) {
      owner.currentNotification.setDismissed(true);
      owner.currentNotification = null;
    }
    if (failure != null) {
      owner.onFetchProblem(FetchProblem.INSTALLATION_COULD_NOT_BE_UPDATED, failure.getMessage(), failure.getDetails());
      return;
    }
    final String text = "Version " + owner.describeVersion(version, build) + " is ready"
        + (local ? " and replaces this installation at the next start." : " and is installed at the next start.");
    new FetchProblemNotification(owner, "update-fetch-" + version, "done", text, NotificationType.INFO, null, true, owner.context, description).submit();
  }
}
