package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog with content and a row of buttons below it.
 */
public abstract class ContentDialog extends Dialog {
  protected ButtonGroup layoutHelper;
  /**
   * Lays out the content above the buttons.
   *
   * @param content The content control.
   * @param buttons The buttons control.
   * @param parent  The parent control.
   * @see #createButtons(org.eclipse.swt.widgets.Composite)
   * @see Dialog#populateShell(org.eclipse.swt.widgets.Shell)
   */
  public static void layoutContent(final @NotNull Control content, final @NotNull Control buttons,
                                      final @NotNull Composite parent) {
    final UiMetrics metrics = UiMetrics.getDefault();
    final Insets insets = metrics.getDialogInsets(parent);
    final int scale = ScaleUtil.getDpiFactor(parent);
    TableGridLayout layout = TableGridLayout.create(parent);
    layout.addColumn(insets.left);
    layout.addGrowColumn();
    layout.addColumn(insets.right);
    layout.addRow(insets.top);
    layout.addGrowRow();
    layout.addRow(metrics.getMinButtonWidth() * scale);
    layout.addRow();
    layout.addRow(insets.bottom);
    layout.place(content, 1, 1);
    layout.place(buttons, 3, 1);
  }
  protected abstract void addButtons(final @NotNull DialogButtons buttons);
  /**
   * @param dialogStyle   The dialog style.
   * @param shellTitle The shell title.
   * @param context    The dialog context.
   */
  protected ContentDialog(final int dialogStyle, final @NotNull String shellTitle, final @NotNull DialogListener2 context) {
    super(dialogStyle, shellTitle, context);
  }
  protected abstract @NotNull
  Control createContent(final @NotNull Composite parent);
  @Override
  protected void populateShell(final @NotNull Shell shell) {
    layoutHelper = ButtonGroup.create();
    Composite p = ControlFactory.createPanel(shell);
    Control content = createContent(p);
    Control buttons = createButtons(p);
    layoutContent(content, buttons, p);
    layoutHelper.finish();
    layoutHelper = null;
  }
  protected final Control createButtons(Composite parent) {
    DialogButtons buttons = new DialogButtons(parent);
    addButtons(buttons);
    return buttons.buildRightLayout();
  }
}
