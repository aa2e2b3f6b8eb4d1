/*
 * Error notification spawned by ActionNotification for any command other than "remove". It renders
 * the same filler text with non-breaking spaces as its parent. It keeps a reference to the
 * ActionNotification that created it.
 */
package com.miratra.sc.application;

import bravarix.NotificationType;
import bravarix.NotificationItem;
import bravarix.NotificationTarget;
import bravarix.NotificationHandler;
import bravarix.CellRenderer2;

import org.jetbrains.annotations.NotNull;

class ErrorNotification extends NotificationItem {
  final ActionNotification parent;

  ErrorNotification(ActionNotification parent, String id, String title, String message, NotificationType type, NotificationTarget target, boolean dismissible, NotificationHandler handler) {
    super(id, title, message, type, target, dismissible, handler);
    this.parent = parent;
  }

  @Override
  public void apply(@NotNull CellRenderer2 renderer) {
    renderer.append(" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces\u00A0should\u00A0not\u00A0be\u00A0wrapped fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");
  }
}
