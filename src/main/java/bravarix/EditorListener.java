/*
 * Callback that is told when an editor's content changes and receives that editor.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface EditorListener {
  void editorChanged(@NotNull Editor editor);
}
