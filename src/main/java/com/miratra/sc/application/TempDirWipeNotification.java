/*
 * Warning that lists temporary directories a startup cleanup could not remove and offers a "Delete
 * Recursively" link. Choosing it passes the same list to the registry for a recursive wipe on the
 * cleaner's executor.
 */
package com.miratra.sc.application;

import bravarix.CellRenderer2;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationHandler;
import bravarix.NotificationType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class TempDirWipeNotification extends NotificationItem {

  final StartupTempDirCleaner owner;

  final List staleDirs;

  TempDirWipeNotification(StartupTempDirCleaner owner, String id, String entityId, String title, NotificationType type, NotificationTarget siblings, boolean expirable, NotificationHandler detailGenerator, List staleDirs) {
    super(id, entityId, title, type, siblings, expirable, detailGenerator);

    this.owner = owner;
    this.staleDirs = staleDirs;
  }

  @Override
  public void apply(@NotNull CellRenderer2 regionBuilder) {
    regionBuilder.append("Following temporary director" + (staleDirs.size() > 1 ? "ies" : "y") + " from a previous run might not have been removed properly:");
    regionBuilder.appendNewlines(1);

    for (final String dir : (List<String>) staleDirs) {
      regionBuilder.appendNewlines(1);
      // Non-breaking spaces keep each path from being wrapped at its spaces.
      regionBuilder.append(dir.replace(' ', '\u00A0'));
    }

    regionBuilder.appendNewlines(2);

    // Wording follows the count: one directory reads "it doesn't ... deleting it", while two or
    // more read "they don't ... deleting them".
    regionBuilder.appendBoldText("Please verify that " + (staleDirs.size() > 1 ? "they don't" : "it doesn't") + " contain any important file before deleting " + (staleDirs.size() > 1 ? "them" : "it") + "!");

    regionBuilder.appendNewlines(2);
    regionBuilder.appendLinked("Delete Recursively", "delete");
  }

  @Override
  public void executeCommand(@NotNull String action) {
    // Only the "delete" link acts; any other command is ignored.
    if (!"delete".equals(action)) {
      return;
    }

    setDismissed(false);

    owner.tempDirRegistry.scheduleWipe(staleDirs, owner.executor);
  }

}
