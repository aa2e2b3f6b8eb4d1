/*
 * Base for labelled text fields. Subclasses supply setText and the control. The base trims the
 * text by a set of characters, falls back to a default text when the value is empty, and reports
 * an error for an empty value. prepare runs attachListeners and then enableNotify at most once, so
 * the subclass hooks are wired only after creation finishes.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field whose text the user types. The value is the text without the leading and
 * trailing whitespace characters; listeners are attached when a dialog registers the field.
 */
public abstract class EditableEditor extends LabeledField {
  /**
   * Characters cut from both ends of the text, space and tab unless replaced; both setters below
   * replace this same set.
   */
  private String whitespace = " \t";
  private boolean prepared;
  @Nullable private String defaultText;

  protected EditableEditor(@Nullable String labelText, @NotNull Composite parent) {
    super(labelText, parent);
  }

  public abstract void setText(@Nullable String text);

  protected String getText() {
    return getValue();
  }

  protected String getValue() {
    return trim(getText());
  }

  protected final void setTrimCharacters(@NotNull String characters) {
    whitespace = characters;
  }

  protected final void setWhitespace(@NotNull String characters) {
    whitespace = characters;
  }

  public void setDefaultText(@Nullable String text) {
    defaultText = text;
  }

  /**
   * The value, or the default text while the field is empty.
   */
  public String getCurrentValue() {
    final String value = getValue();
    // Example: a text of two spaces trims to "", so with default text "x" the result is "x"; a
    // null value falls back the same way.
    return (value == null || value.isEmpty()) && defaultText != null ? defaultText : value;
  }

  @Nullable
  public String getError() {
    final String value = getValue();
    return value == null || value.isEmpty() ? "Please enter a value." : null;
  }

  protected final void finishCreation() {
    prepare();
  }

  final void prepare() {
    // Guards against a second call, which would attach the listeners twice.
    if (prepared) {
      return;
    }
    prepared = true;
    attachListeners();
    enableNotify();
  }

  protected void attachListeners() {
  }

  protected void enableNotify() {
  }

  @NotNull
  public Control getInputControl() {
    return getControl();
  }

  @NotNull
  public Control getEditorControl() {
    return getInputControl();
  }

  /**
   * Returns null for null; otherwise it drops leading and then trailing characters found in the
   * set. For example, " ab\t" gives "ab" with the default set, and an all-space text gives "".
   */
  private String trim(@Nullable String text) {
    if (text == null) {
      return null;
    }
    int start = 0;
    int end = text.length();
    while (start < end && whitespace.indexOf(text.charAt(start)) >= 0) {
      start++;
    }
    while (end > start && whitespace.indexOf(text.charAt(end - 1)) >= 0) {
      end--;
    }
    return text.substring(start, end);
  }
}
