/*
 * Delivers change notifications to each of the editor's registered listeners in turn. It reads the
 * editor's listener list directly and does nothing when no listener was ever added.
 */
package bravarix;

import java.util.Iterator;

class EditorChangeNotifier extends ChangeNotifier {
  final Editor editor;
  EditorChangeNotifier(Editor editor) {
    this.editor = editor;
  }

  @Override
  protected void notifyListeners() {
    if (editor.editorListeners == null) {
      return;
    }

    for (Iterator iter = editor.editorListeners.iterator(); iter.hasNext(); ) {
      final EditorListener listener = (EditorListener)iter.next();
      listener.editorChanged(editor);
    }
  }
}
