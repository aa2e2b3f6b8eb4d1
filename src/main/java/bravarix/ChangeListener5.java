/*
 * Told when the text of the given group item changes.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener5 {
  void textChanged(@NotNull GroupItem source);
}
