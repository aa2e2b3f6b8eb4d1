package com.miratra.sc.application;

import bravarix.ContentBuilder;
import bravarix.Notification;
import bravarix.NotificationGroup;
import bravarix.NotificationSink;
import bravarix.NotificationType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class TempDirWipeNotification extends Notification {

  final StartupTempDirCleaner owner;

  final List staleDirs;

  TempDirWipeNotification(StartupTempDirCleaner owner, String id, String entityId, String title, NotificationType type, NotificationGroup siblings, boolean expirable, NotificationSink detailGenerator, List staleDirs) {
    super(id, entityId, title, type, siblings, expirable, detailGenerator);

    this.owner = owner;
    this.staleDirs = staleDirs;
  }

  @Override
  public void buildContent(@NotNull ContentBuilder regionBuilder) {
    regionBuilder.addText("Following temporary director" + (staleDirs.size() > 1 ? "ies" : "y") + " from a previous run might not have been removed properly:");
    regionBuilder.addLineBreaks(1);

    for (final String dir : (List<String>) staleDirs) {
      regionBuilder.addLineBreaks(1);
      regionBuilder.addText(dir.replace(' ', '\u00A0'));
    }

    regionBuilder.addLineBreaks(2);

    regionBuilder.addBoldText("Please verify that " + (staleDirs.size() > 1 ? "they don't" : "it doesn't") + " contain any important file before deleting " + (staleDirs.size() > 1 ? "them" : "it") + "!");

    regionBuilder.addLineBreaks(2);
    regionBuilder.addLink("Delete Recursively", "delete");
  }

  @Override
  public void handleAction(@NotNull String action) {
    if (!"delete".equals(action)) {
      return;
    }

    setDismissed(false);

    owner.tempDirRegistry.scheduleWipe(staleDirs, owner.executor);
  }

}
