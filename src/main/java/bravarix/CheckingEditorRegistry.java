/*
 * Lets callers pair an editor with the checker that validates it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface CheckingEditorRegistry {
  void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorChecker checker);
}
