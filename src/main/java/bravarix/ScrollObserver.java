/*
 * Callback told which non-null GroupItem has scrolled.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ScrollObserver {
  void scrolled(@NotNull GroupItem source);
}
