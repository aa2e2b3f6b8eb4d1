/*
 * Shows a notification body of filler text containing non-breaking spaces, followed by "Remove"
 * and "Add" buttons. The "remove" command closes this notification; any other command submits a
 * new ErrorNotification linked to it. Each spawned error gets an id from a per-instance counter:
 * "error0", then "error1", and so on. AppBootstrap.showSettingsErrors creates one of these when
 * the debug.dummyNotifications setting is on.
 */
package com.miratra.sc.application;

import bravarix.NotificationType;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationManager;
import bravarix.NotificationHandler;
import bravarix.CellRenderer2;

import org.jetbrains.annotations.NotNull;

class ActionNotification extends NotificationItem {
  final AppBootstrap bootstrap;
  /**
   * Post-incremented when building each error id, so ids are unique only within this instance.
   */
  private int errorCount;
  /**
   * Passed on as the handler of every ErrorNotification this instance spawns.
   */
  final NotificationManager host;

  ActionNotification(AppBootstrap bootstrap, String id, String title, String message, NotificationType type, NotificationTarget target, boolean dismissible, NotificationHandler handler, NotificationManager host) {
    super(id, title, message, type, target, dismissible, handler);
    this.bootstrap = bootstrap;
    this.host = host;
  }

  @Override
  public void apply(@NotNull CellRenderer2 renderer) {
    renderer.append(" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces\u00A0should\u00A0not\u00A0be\u00A0wrapped fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");
    renderer.appendNewlines(2);
    addButton("Remove", "remove", renderer);
    // Separates the two buttons with a non-breaking space instead of an ordinary one.
    renderer.append("\u00A0");
    addButton("Add", "add", renderer);
  }

  @Override
  public void executeCommand(@NotNull String command) {
    // Only the exact string "remove" closes; "add" and any other command spawn an error.
    if (command.equals("remove")) {
      this.close();
    } else {
      (new ErrorNotification(this, "error" + this.errorCount++, null, "Information fjksdf sdkj fksdj fkjdsj fkds jfkdf sdjf sdfj sdjf sdfj sdjfjsd fkdsjf sdj f jsdf jsd jfsjdf sdj fsj df sdjf sdjf sdf sdfjsd fsdj fl sdjlfjsdl", NotificationType.ERROR, null, true, this.host)).submit();
    }
  }
}
