/*
 * Adds menu items for a line and a nullable offset.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuContributor2 {
  void createMenuItems(int line, @Nullable Integer offset, @NotNull MenuBuilder menu);
}
