package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the items of a context menu for the given lines of the two sides of a comparison.
 */
public interface MenuItemProvider {
  void createMenuItems(int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder menu);
}
