package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal dialog that provides a confirmation and allows to discard. You can add a checkbox to ask,
 * whether the action should be repeated for similar situations. Also you can timeout the
 * confirmation to be executed automatically.
 */
public class ConfirmDialog2 extends MessageDialog {
	/**
	 * Command executed on confirmation.
	 */
	private final Action affirmation;
	/**
	 * Command executed on abortion.
	 */
	private final Action cancelAction;
	/**
	 * If <code>true</code>, put affirm option first.
	 */
	private final boolean affirmFirst;
	/**
	 * The checkbox label. If <code>null</code>, no checkbox is shown.
	 */
	private String checkboxLabel;
	/**
	 * Timeout in seconds, so that dialog is automatically confirmed. <code>0</code> means, no
	 * timeout is defined.
	 */
	private int timeoutSeconds;
	/**
	 * The checkbox editor containing the checkbox value.
	 */
	private org.eclipse.swt.widgets.Button checkbox;
	/**
	 * The checkbox selection. Is initialized to the default selection, and is updated afterwards to
	 * the checkbox value for future reference, even after the dialog is disposed.
	 */
	private boolean checkboxSelected;

	// constructor

	/**
	 * Creates a dialog.
	 *
	 * @param title          the title.
	 * @param headline       the bold headline.
	 * @param message        the regular message below a headline.
	 * @param details        the optional details message.
	 * @param affirmationText the text of the affirm button.
	 * @param warning        whether the dialog is a warning.
	 * @param context        the dialog context.
	 */
	public ConfirmDialog2(final @Nullable String title, final String headline, final String message,
						  String details, final String affirmationText, final boolean warning, final @NotNull DialogListener2 context) {
		this(warning ? WARNING : QUESTION, title, headline, message, details, affirmationText,
			Messages.cancelText(), !warning, context);
	}

	/**
	 * Creates a dialog.
	 *
	 * @param type           the message type.
	 * @param title          the title.
	 * @param headline       the bold headline.
	 * @param message        the regular message below a headline.
	 * @param details        the optional details message.
	 * @param affirmationText the text of the affirm button.
	 * @param cancelText     the text for the deny button.
	 * @param affirmFirst    If <code>true</code>, put affirm option first.
	 * @param context        the dialog context.
	 */

	public ConfirmDialog2(final MessageType type, final @Nullable String title, final String headline,
						  final String message, final String details, final String affirmationText, final String cancelText,
						  final boolean affirmFirst, final @NotNull DialogListener2 context) {
		super(type, title, headline, message, details, context);

		this.affirmFirst = affirmFirst;

		affirmation = new DialogAction(this, affirmationText, 2);
		cancelAction = new DialogAction(this, cancelText, -1);
	}

	// overrides

	@Override
	protected Button createButton(
		final @NotNull DialogButtons buttons, final @NotNull ButtonGroup group) {
		if (checkboxLabel != null) {
			checkbox = buttons.addTextButton(checkboxLabel);
			checkbox.setSelection(checkboxSelected);
			group.add(checkbox);
		}

		final Button buttonAffirmation = createActionButton(affirmation, ButtonRole.AFFIRMATION, buttons, group);
		final Button buttonDal = createActionButton(cancelAction, ButtonRole.CANCEL, buttons,
			cancelAction.getName().equals(Messages.cancelText()) ? null : group);
		return affirmFirst && buttonAffirmation.isEnabled() ? buttonAffirmation : buttonDal;
	}

	@Override
	protected void onOpen() {
		super.onOpen();

		if (timeoutSeconds == 0) {
			return;
		}

		UiThread.timerExec(timeoutSeconds * 1000, () -> {
			if (isDisposed()) {
				return;
			}
			affirmation.run();
		});
	}

	@Override
	protected void close(final int result) {
		if (checkbox != null) {
			checkboxSelected = checkbox.getSelection();
		}
		super.close(result);
	}

	// properties

	/**
	 * Is checkbox enabled, so that its state should be saved for the next time.
	 *
	 * @return <code>true</code> if it is checked.
	 * @throws ActionException if no checkbox defined
	 */
	@SuppressWarnings("unused")
	public boolean isChecked() {
		if (checkbox == null) {
			throw new ActionException("no checkbox defined");
		}
		return checkboxSelected;
	}

	/**
	 * Sets checkbox and its label.
	 *
	 * @param label   the label.
	 * @param checked checkbox state.
	 */
	public void setCheckbox(final @NotNull String label, final boolean checked) {
		checkboxLabel = label;
		checkboxSelected = checked;
	}

}
