/*
 * Notification shown while an update downloads; its body only tells the user that another notice
 * follows once the download has finished.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class DownloadNotification extends NotificationItem {
  final UpdateNotifier2 owner;

  DownloadNotification(UpdateNotifier2 updateNotifier, String key, String subKey, String message, NotificationType type, NotificationTarget target, boolean closable, NotificationManager manager) {
    super(key, subKey, message, type, target, closable, manager);
    this.owner = updateNotifier;
  }

  @Override
  public void apply(@NotNull CellRenderer2 noticeBuilder) {
    noticeBuilder.append("After the new version has been downloaded successfully, you will be notified again.");
  }

}
