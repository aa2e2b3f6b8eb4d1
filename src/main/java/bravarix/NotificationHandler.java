/*
 * Callback pair for submitting a notification item and for changing its state.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NotificationHandler {

  void handle(@NotNull NotificationItem item);

  void changeState(@NotNull NotificationItem item, int stateChange);
}
