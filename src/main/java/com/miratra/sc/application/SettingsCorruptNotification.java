/*
 * A notification that names the settings files that could not be read. It hands the usual item
 * fields to NotificationItem and keeps the bootstrap and the set of corrupt paths beside the
 * display names.
 */
package com.miratra.sc.application;

import bravarix.CellRenderer2;
import bravarix.NotificationHandler;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationType;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsCorruptNotification extends NotificationItem {
  final AppBootstrap bootstrap;
  final Set<Path> corruptSettings;
  final List<String> corruptSettingsNames;

  SettingsCorruptNotification(AppBootstrap bootstrap, String id, String title, String message, NotificationType type, NotificationTarget target, boolean dismissible, NotificationHandler handler, Set<Path> corruptSettings, List<String> corruptSettingsNames) {
    super(id, title, message, type, target, dismissible, handler);
    this.bootstrap = bootstrap;
    this.corruptSettings = corruptSettings;
    this.corruptSettingsNames = corruptSettingsNames;
  }

  @Override
  public void apply(@NotNull CellRenderer2 renderer) {
    // The names "a.yml" and "b.yml" render as "...defaults are used: a.yml, b.yml."; an empty list
    // leaves ": ." at the end.
    renderer.append("These settings files could not be read, so their defaults are used: " + String.join(", ", corruptSettingsNames) + ".");
  }
}
