/*
 * Keeps a committed value apart from the text being edited. setValue sets both the value and the
 * editor text. commit copies the edited text into the value only when the validator returns no
 * error. getValue therefore returns the last set or committed text, and starts as the empty
 * string.
 */
package bravarix;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled text field whose value is taken by commit once the validator, which gives the error
 * for a text or null, accepts it.
 */
final class TextInput {
  private final LimitedTextEditor editor;
  @Nullable private final Function<String, String> validator;
  private String value = "";

  TextInput(@NotNull String label, @NotNull Composite parent, @Nullable Function<String, String> validator, boolean editable) {
    this.validator = validator;
    editor = new LimitedTextEditor(label, false, parent);
    editor.setEditable(editable);
    editor.getEditorText().setEditable(editable);
    editor.prepare();
  }

  @NotNull
  LimitedTextEditor getEditor() {
    return editor;
  }

  @NotNull
  String getValue() {
    return value;
  }

  void setValue(@NotNull String value) {
    this.value = value;
    editor.setText(value);
  }

  void commit() throws ValidationException {
    final String text = editor.getEditorText().getText();
    // Without a validator, every text is accepted.
    final String error = validator != null ? validator.apply(text) : null;
    if (error != null) {
      // On failure the value keeps its previous text, and the error is reported against the
      // editor.
      throw new ValidationException(editor, "value", error, null);
    }
    value = text;
  }
}
