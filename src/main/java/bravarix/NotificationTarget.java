/*
 * A named handle that the manager creates once per name. Its save writes the manager's settings,
 * and it prints as its name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class NotificationTarget {
  private final String name;
  private final NotificationManager manager;

  NotificationTarget(@NotNull String name, @NotNull NotificationManager manager) {
    this.name = name;
    this.manager = manager;
  }

  public void save() {
    manager.save();
  }

  @Override
  public String toString() {
    return name;
  }
}
