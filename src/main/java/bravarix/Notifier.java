package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Told by the update engine about a newer build: whether it may fetch it, the download's
 * progress and end, and what kept it from fetching.
 */
public interface Notifier {

  boolean isEnabled();

  boolean isCheckDue(@NotNull String version, @NotNull Date releaseDate);

  void startDownload(@NotNull String version, int build);

  void onDownloadProgress(@NotNull String version, int done, int total);

  void downloadUpdate(@NotNull String version, @NotNull String description, int build, boolean local);

  void notifyVersionUpgradeRequired(@NotNull String version, @NotNull String description, int build);

  void onFetchProblem(@NotNull FetchProblem problem, @NotNull String title, @NotNull String details);
}
