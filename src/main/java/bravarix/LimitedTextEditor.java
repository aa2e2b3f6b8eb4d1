/*
 * Text editor, single- or multi-line, whose text widget is built inside a composite supplied by a
 * wrapper, so a decoration such as a message icon can sit beside the field. The wrapper is asked
 * first for the host composite and then for the outer control, which becomes this editor's
 * control. Editability is a local flag that only setEditable changes.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LimitedTextEditor extends TextEditorBase {

  public static LimitedTextEditor create(@Nullable String title, @NotNull Composite parent) {
    return new LimitedTextEditor(title, false, parent);
  }

  public static LimitedTextEditor createMultiLine(@Nullable String title, @NotNull Composite parent) {
    return new LimitedTextEditor(title, true, parent);
  }

  /**
   * The field initializer runs after the super constructor and starts from the inherited answer,
   * which TextEditorBase gives as true.
   */
  private boolean editable = super.isEditable();
  private final Text text;
  private final Control control;

  public LimitedTextEditor(@Nullable String label, boolean multiLine, @NotNull Composite parent) {
    this(label, multiLine, MessageDecorator.NO_OP, parent);
  }

  public LimitedTextEditor(@Nullable String label, boolean multiLine, @NotNull CompositeWrapper wrapper, @NotNull Composite parent) {
    super(label, parent);
    setWhitespace(" \t\r\n");

    // The text is created inside whatever composite the wrapper returns, not directly in the
    // parent.
    text = multiLine ? ControlFactory.createMultiLineText(false, true, wrapper.wrap(parent)) : ControlFactory.createText(wrapper.wrap(parent), true);
    attach(this, text);
    // The wrapper may return a different control, such as MessageDecorator's container, and that
    // control then serves as getControl.
    control = wrapper.wrap(text);

    TextSupport.initialize(text);
  }

  @Override
  public final @NotNull Control getControl() {
    return control;
  }

  @Override
  public @NotNull Text getText2() {
    return getEditorText();
  }

  @Override
  public boolean isEditable() {
    return editable;
  }

  public final Text getEditorText() {
    getControl();
    return text;
  }

  public void selectAll() {
    getEditorText().selectAll();
  }

  public void setTextLimit2(int limit) {
    getEditorText().setTextLimit(limit);
  }

  public void setWidthInChars(int chars) {
    // Width must be positive; zero or a negative value fails the assertion.
    Assertions.assertTrue(chars > 0);
    ScaleUtil.applyCharWidth(chars, getEditorText());
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }
}
