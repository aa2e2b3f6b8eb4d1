package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog with content and a cancel button.
 */
public abstract class ButtonDialog extends Dialog {
	/**
	 * Creates dialog.
	 *
	 * @param dialogFlags the style.
	 * @param title       the shell's title.
	 * @param context     dialog context.
	 */
	protected ButtonDialog(final int dialogFlags, final @NotNull String title, final @NotNull DialogListener2 context) {
		super(dialogFlags, title, context);
		setTitle(title);
	}

	/**
	 * Gets the shell inner content composite.
	 *
	 * @param parent The parent.
	 * @return The content.
	 */
	protected abstract @NotNull
	Control createContent(final @NotNull Composite parent);

	@Override
	protected void populateShell(final @NotNull Shell shell) {
		final Composite parent = ControlFactory.createPanel(shell);
		final Control content = createContent(parent);
		if (!Platform2.isMac() || (getDialogShell().getStyle() & SWT.SHEET) != 0) {
			final DialogButtons buttons = new DialogButtons(parent);

			setCancelButton(buttons.createButton(new DialogAction(this, Messages.cancelText(), -1),
				ButtonRole.CANCEL));

			ContentDialog.layoutContent(content, buttons.buildRightLayout(), parent);
		} else {
			// on Mac, a non-sheet dialog shows only its content
			final Insets insets = UiMetrics.getDefault().getDialogInsets(parent);
			final TableGridLayout layout = TableGridLayout.create(parent);
			layout.addColumn(insets.left);
			layout.addGrowColumn();
			layout.addColumn(insets.right);
			layout.addRow(insets.top);
			layout.addGrowRow();
			layout.addRow(insets.bottom);
			layout.place(content, 1, 1);
		}
	}

}
