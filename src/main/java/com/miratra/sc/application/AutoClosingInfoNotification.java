/*
 * Sample info notification whose body is a long, fixed paragraph of short words, for checking
 * wrapping and height. showSettingsErrors sets its state to 3 before submitting it. It keeps the
 * bootstrap reference, but rendering uses only the renderer.
 */
package com.miratra.sc.application;

import bravarix.NotificationType;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationHandler;
import bravarix.CellRenderer2;

import org.jetbrains.annotations.NotNull;

class AutoClosingInfoNotification extends NotificationItem {
  final AppBootstrap bootstrap;

  AutoClosingInfoNotification(AppBootstrap bootstrap, String id, String title, String message, NotificationType type, NotificationTarget target, boolean dismissible, NotificationHandler handler) {
    super(id, title, message, type, target, dismissible, handler);
    this.bootstrap = bootstrap;
  }

  @Override
  public void apply(@NotNull CellRenderer2 renderer) {
    renderer.append("This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height). This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height).");
  }
}
