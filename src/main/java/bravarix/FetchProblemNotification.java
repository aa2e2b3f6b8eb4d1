/*
 * A notification item built from the usual key, text, type, target and manager. It adds a
 * reference to the update notifier and a details text, which apply appends to the renderer it is
 * given.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that a new version could not be fetched, and why.
 */
class FetchProblemNotification extends NotificationItem {
  final UpdateNotifier2 owner;
  private final String details;

  FetchProblemNotification(UpdateNotifier2 updateNotifier, String key, String subKey, String message, NotificationType type, NotificationTarget target,
                           boolean closable, NotificationManager manager, String details) {
    super(key, subKey, message, type, target, closable, manager);
    this.owner = updateNotifier;
    this.details = details;
  }

  @Override
  public void apply(@NotNull CellRenderer2 noticeBuilder) {
    noticeBuilder.append(details);
  }
}
