/*
 * Validates an editor and signals failure by throwing CancelException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface EditorChecker {
  void check(@NotNull Editor editor) throws CancelException;
}
