/*
 * Notification telling the user that changed preferences need a restart, with a link labelled
 * Restart or Exit depending on whether a launcher exists. Both labels carry the same "restart"
 * command, which executeCommand turns into ApplicationRestarter.restart.
 */
package com.miratra.sc.application;

import bravarix.CellRenderer2;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationHandler;
import bravarix.NotificationType;
import bravarix.UserIdentity;

import org.jetbrains.annotations.NotNull;

class RestartRequiredNotification extends NotificationItem {

  final ApplicationRestarter restarter;

  RestartRequiredNotification(ApplicationRestarter restarter, String id, String entityId, String title, NotificationType type, NotificationTarget siblings, boolean expirable, NotificationHandler detailGenerator) {
    super(id, entityId, title, type, siblings, expirable, detailGenerator);

    this.restarter = restarter;
  }

  @Override
  public void apply(@NotNull CellRenderer2 regionBuilder) {
    final String appName = UserIdentity.getName();
    regionBuilder.append("Some preferences options have been changed which will only be applied after restarting " + appName + ".");
    regionBuilder.appendNewlines(2);
    if (restarter.isLauncherAvailable()) {
      regionBuilder.appendLinked("Restart " + appName, "restart");
    }
    else {
      regionBuilder.appendLinked("Exit " + appName, "restart");
    }
  }

  /**
   * Any other command is ignored; without a launcher the restart task only exits the application.
   */
  @Override
  public void executeCommand(@NotNull String action) {
    if (action.equals("restart")) {
      restarter.restart();
    }
  }

}
