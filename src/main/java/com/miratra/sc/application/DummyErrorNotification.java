/*
 * Sample error notification rendered as a sentence with a bold "long", then a new line. The next
 * line holds one long slash-separated token without spaces, the word the sentence says must not be
 * wrapped. It is submitted by showSettingsErrors only when dummy notifications are enabled.
 */
package com.miratra.sc.application;

import bravarix.NotificationType;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationHandler;
import bravarix.CellRenderer2;

import org.jetbrains.annotations.NotNull;

class DummyErrorNotification extends NotificationItem {
  final AppBootstrap bootstrap;

  DummyErrorNotification(AppBootstrap bootstrap, String id, String title, String message, NotificationType type, NotificationTarget target, boolean dismissible, NotificationHandler handler) {
    super(id, title, message, type, target, dismissible, handler);
    this.bootstrap = bootstrap;
  }

  @Override
  public void apply(@NotNull CellRenderer2 renderer) {
    renderer.append("This is a longer text with short words. The next line will contain a ");
    renderer.appendBoldText("long");
    renderer.append(" word which must not be wrapped.");
    renderer.appendNewlines(1);
    // A single token with no spaces, so it has no ordinary break points.
    renderer.append("dfksdjfkjsdkfjdsjfkdsjfjj/fsdjfksdkfjsdf7/fjdskfsdkfjfdsjfkdsfksdkjf/fdshfjdhsjfhsdfsdhflsfj");
  }
}
