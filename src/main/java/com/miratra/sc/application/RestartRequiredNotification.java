package com.miratra.sc.application;

import bravarix.ContentBuilder;
import bravarix.Notification;
import bravarix.NotificationGroup;
import bravarix.NotificationSink;
import bravarix.NotificationType;
import bravarix.ProductInfo;

import org.jetbrains.annotations.NotNull;

class RestartRequiredNotification extends Notification {

  final ApplicationRestarter restarter;

  RestartRequiredNotification(ApplicationRestarter restarter, String id, String entityId, String title, NotificationType type, NotificationGroup siblings, boolean expirable, NotificationSink detailGenerator) {
    super(id, entityId, title, type, siblings, expirable, detailGenerator);

    this.restarter = restarter;
  }

  @Override
  public void buildContent(@NotNull ContentBuilder regionBuilder) {
    final String appName = ProductInfo.getName();
    regionBuilder.addText("Some preferences options have been changed which will only be applied after restarting " + appName + ".");
    regionBuilder.addLineBreaks(2);
    if (restarter.isLauncherAvailable()) {
      regionBuilder.addLink("Restart " + appName, "restart");
    }
    else {
      regionBuilder.addLink("Exit " + appName, "restart");
    }
  }

  @Override
  public void handleAction(@NotNull String action) {
    if (action.equals("restart")) {
      restarter.restart();
    }
  }

}
