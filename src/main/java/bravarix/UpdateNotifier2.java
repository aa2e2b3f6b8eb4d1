/*
 * Turns update-check callbacks into in-app notifications, dialogs and a scheduled restart. Each
 * show method hands its texts to postNotification or builds a survey notification, and every
 * notification is submitted to the shared NotificationManager. Download and fetch-problem
 * callbacks post their UI work with UiThread.runLater, so currentNotification is only read and
 * written on the UI thread. downloadUpdate contacts the update URL on the update service's
 * executor and can report a local installation failure. It then queues a DownloadFinishedAction
 * and requests a restart. The companion notification classes reach back through package-private
 * fields such as updateService.
 */
package bravarix;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Objects;

import com.miratra.io.FileUtil;
import com.miratra.sc.application.ApplicationRestarter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Notifies user about when client software is eligible for an update.
 */
public class UpdateNotifier2 implements UpdateNotifier {
  private static final Logger logger = LoggerFactory.getLogger("sc.updateCheck");

  /**
   * Package-private so the notification classes created here can use the same manager and update
   * service as this notifier.
   */
  final NotificationManager context;
  final ApplicationRestarter application;
  final String version;
  private final String updateUrl;
  final UpdateContext updateService;
  private final License updateSchedule;
  @NotNull private final ReleaseInfo versionInfo;

  /**
   * Holds the notification created by startDownload, and onFetchProblem clears its dismissed flag;
   * it stays null until a download starts.
   */
  NotificationItem currentNotification;

  public UpdateNotifier2(
      @NotNull NotificationManager context,
      @NotNull ApplicationRestarter application,
      @Nullable String version,
      @Nullable String updateUrl,
      @NotNull UpdateContext updateService,
      @Nullable License updateSchedule,
      @NotNull ReleaseInfo versionInfo) {
    this.context = context;
    this.application = application;
    this.version = version;
    this.updateUrl = updateUrl;
    this.updateService = updateService;
    this.updateSchedule = updateSchedule;
    this.versionInfo = versionInfo;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isCheckDue(@NotNull String prevChecked, @NotNull Date now) {
    // prevChecked is not consulted: a check is due only when an update schedule was given and
    // ExpiryChecks reports it expired at now.
    return updateSchedule != null && ExpiryChecks.isExpired(updateSchedule, now);
  }

  @Override
  public final void showNotification(int localBuild, @NotNull String shortMessage, @Nullable String details, @Nullable String actionUrl, @Nullable Runnable householdVersion, @NotNull UpdatePrefs checkContext) {
    // Gives the key "update-check-version"; the arguments fill postNotification's slots by
    // position, so the local build number lands in its details slot.
    postNotification(
        "version",
        String.valueOf(localBuild),
        shortMessage,
        details,
        null,
        actionUrl,
        householdVersion,
        null);
  }

  @Override
  public final void showDialog(@NotNull String shortMessage, @NotNull String describeUpdateInfo, @NotNull String details, @NotNull String actionUrl, @Nullable String householdVersion, @NotNull UpdatePrefs checkContext) {
    postNotification(
        "major",
        null,
        describeUpdateInfo,
        details,
        actionUrl,
        householdVersion,
        null,
        Integer.valueOf(7));
  }

  @Override
  public final void showWarning(@NotNull String shortMessage, @NotNull String describeUpdateInfo, @NotNull String details, @Nullable String actionUrl, @NotNull UpdatePrefs checkContext) {
    // The key embeds shortMessage, so warnings with different short messages get distinct keys,
    // for example "update-check-info" plus the message text.
    postNotification(
        "info" + shortMessage,
        null,
        describeUpdateInfo,
        details,
        null,
        actionUrl,
        null,
        Integer.valueOf(1));
  }

  @Override
  public final void showSurvey(@NotNull Survey survey, @NotNull UpdatePrefs checkContext) {
    // Each survey gets its own key, "survey-" followed by the survey id.
    new SurveyNotification(
        this,
        "survey-" + survey.getId(),
        null,
        survey.getMessage(),
        NotificationType.INFO,
        null,
        true,
        context,
        survey).submit();
  }

  @Override
  public final void startDownload(@NotNull String builtOn, int build) {
    UiThread.runLater(() -> {
      currentNotification = new DownloadNotification(
          this,
          "update-fetch-" + builtOn,
          "start",
          "Started downloading version " + describeVersion(builtOn, build) + ".",
          NotificationType.INFO,
          null,
          true,
          context);
      // The state is set before submit so the notification first appears in that state.
      currentNotification.setState(5);
      currentNotification.submit();
    });
  }

  @Override
  public final void onDownloadProgress(@NotNull String builtOn, int built, int newer) {
  }

  @Override
  public final void downloadUpdate(@NotNull String builtOn, @NotNull String describeUpdateInfo, int build, boolean local) {
    // The request to updateUrl followed by the build number runs off the calling thread, for
    // example base + 57. Its connection is closed unread, and an IOException is only logged at
    // debug level, so it never affects the rest of the method.
    if (updateUrl != null) {
      updateService.getExecutor().execute(() -> {
        try {
          FileUtil.closeQuietly(Connections.open(new URL(updateUrl + build), updateService.getConnectionSettings(), updateService.getAuthContext(), updateService.getHttpContext(null)).getInputStream());
        } catch (IOException e) {
          logger.debug(e.getMessage());
        }
      });
    }

    // A failure from reportFailure is captured rather than thrown so it can be handed to
    // DownloadFinishedAction on the UI thread.
    UpdateException atLocal = null;
    if (local) {
      try {
        InstallationUpdater.reportFailure(UserBucket.getApplicationRoot(), UserIdentity.getName());
      } catch (UpdateException e) {
        atLocal = e;
      }
    }

    UiThread.runLater(new DownloadFinishedAction(this, atLocal, builtOn, build, local, describeUpdateInfo));

    // Reached on every call, whether or not reportFailure failed.
    application.scheduleRestart("The downloaded program update should be applied now.");
  }

  @Override
  public void notifyVersionUpgradeRequired(@NotNull String builtOn, @NotNull String describeUpdateInfo, int build) {
    // Always takes the local path, so reportFailure runs before the restart is scheduled.
    downloadUpdate(builtOn, describeUpdateInfo, build, true);
  }

  @Override
  public final void onFetchProblem(@NotNull FetchProblem problemType, @NotNull String builtOn, @NotNull String details) {
    UiThread.runLater(() -> {
      // Runs for every problem type, including the ones ignored just below.
      if (currentNotification != null) {
        currentNotification.setDismissed(false);
      }

      if (problemType == FetchProblem.FETCH_DELAYED
          || problemType == FetchProblem.LOCAL_BUILD_MORE_RECENT
          || problemType == FetchProblem.LOCAL_BUILD_IDENTICAL) {
        return;
      }

      // Installation problems open an error dialog over the main window's shell; every other
      // problem becomes a warning notification under the fixed key "update-fetch-problem".
      if (problemType == FetchProblem.INSTALLATION_BROKEN
          || problemType == FetchProblem.INSTALLATION_COULD_NOT_BE_UPDATED) {
        Dialogs.showAsyncNamed(
            "scNotificationUpdateCheckHandlerFetchProblem",
            builtOn,
            details,
            null,
            true,
            UiThread.getActionContext());
      } else {
        new FetchProblemNotification(this, "update-fetch-problem", null, builtOn, NotificationType.WARNING, null, true, context, details).submit();
      }
    });
  }

  @NotNull
  final String describeVersion(@NotNull String builtOn, int build) {
    // Adds the build only when builtOn equals the running version: "4.1" with build 57 gives "4.1
    // (build 57)" if the running version is "4.1", otherwise just "4.1".
    return builtOn + (Objects.equals(builtOn, this.versionInfo.getVersion()) ? " (build " + build + ")" : "");
  }

  /**
   * All show-method notifications share this builder: key "update-check-" plus message, type INFO,
   * no target, closable.
   */
  private void postNotification(@NotNull String message, @Nullable String details, String describeUpdateInfo, @Nullable String actionUrl, @Nullable String shortMessage, @Nullable String builtOn, @Nullable Runnable actionId, @Nullable Integer icon) {
    new UpdateCheckNotification(
        this,
        "update-check-" + message,
        details,
        describeUpdateInfo,
        NotificationType.INFO,
        null,
        true,
        context,
        actionUrl,
        shortMessage,
        builtOn,
        actionId,
        icon).submit();
  }

}
