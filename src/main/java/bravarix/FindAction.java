/*
 * Keeps the last search text and searches the group's text pane with a finder built from that text
 * and the shared case and regex settings. The dialog's buttons first copy the typed text and check
 * boxes into that state, then search or replace. The step actions search at once when a text is
 * set, and open the dialog otherwise. A bad regular expression shows an error and the search is
 * skipped.
 */
package bravarix;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the find dialog over the group's text pane; its find-next and find-previous actions repeat
 * the last search without the dialog.
 */
public class FindAction extends Action {
	protected final DiffGroup group;
	protected final FindSettings settings;
	protected final ActionContext context;
	private final Action findNextAction;
	private final Action findPreviousAction;
	/**
	 * Null until the dialog's first search; shared by the dialog and both step actions.
	 */
	@Nullable
	private String searchText;

	public FindAction(@NotNull DiffGroup group, @NotNull FindSettings settings, @NotNull ActionContext context) {
		this(FindReplaceStrings.getFindLabelWithMnemonic(), group, settings, context);
	}

	protected FindAction(@NotNull String name, @NotNull DiffGroup group, @NotNull FindSettings settings, @NotNull ActionContext context) {
		super(name);
		this.group = group;
		this.settings = settings;
		this.context = context;
		// Created once here, so both getters return the same action objects every time.
		findNextAction = new FindStepAction(FindReplaceStrings.getFindNext(), true);
		findPreviousAction = new FindStepAction(FindReplaceStrings.getFindPrevious(), false);
	}

	@NotNull
	public final Action getFindNextAction() {
		return findNextAction;
	}

	@NotNull
	public final Action getFindPreviousAction() {
		return findPreviousAction;
	}

	@Override
	protected void doPerform() {
		// Opens the dialog without the replace field.
		new FindDialog(FindReplaceStrings.getFindText(), false).open(DialogListener.NONE);
	}

	/**
	 * Does nothing while no search text is set or the pattern fails to compile; each search gets a
	 * new ResultCallback2.
	 */
	protected final void find(boolean forward) {
		final TextFinderBase finder = createFinder();
		if (finder == null) {
			return;
		}
		final TextEditorPane pane = group.getTextPane();
		if (forward) {
			finder.findNext(pane, new ResultCallback2());
		} else {
			finder.findPrevious(pane, new ResultCallback2());
		}
	}

	/**
	 * Replaces only when the selection is exactly a match. The finder searches from the
	 * selection's start, and the match must begin there and end at the selection's end, taking the
	 * point's y as its length. For example, with 10..13 selected, a match of x=10 and y=3
	 * qualifies. A next search follows in either case.
	 */
	protected final void replace(@NotNull String replacement) {
		final TextFinderBase finder = createFinder();
		if (finder == null) {
			return;
		}
		final TextEditorPane pane = group.getTextPane();
		final Point selection = pane.getSelection();
		// Orders the two ends in case the selection runs backwards.
		final int start = Math.min(selection.x, selection.y);
		final int end = Math.max(selection.x, selection.y);
		final Point match = finder.findFromOffset(pane, start);
		if (match != null && match.x == start && match.x + match.y == end) {
			// Lets the finder derive the inserted text from the replacement.
			final String text = finder.transformReplacement(replacement);
			pane.replaceText(start, end, text);
			// Selects the inserted text, whose length may differ from the match's.
			pane.setSelection(start, start + text.length());
		}
		// Runs even when nothing was replaced, so a press without a matching selection just moves
		// on to the next match.
		finder.findNext(pane, new ResultCallback2());
	}

	@Nullable
	private TextFinderBase createFinder() {
		// An empty text counts as no search.
		if (searchText == null || searchText.isEmpty()) {
			return null;
		}
		final FocusHelper options = settings.getFocusHelper();
		if (!options.isRegularExpression()) {
			return new PlainTextFinder(searchText, options.isCaseSensitive(), context);
		}
		try {
			// Case-insensitive matching also covers non-ASCII letters through UNICODE_CASE.
			final int flags = options.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			return new RegexTextFinder(Pattern.compile(searchText, flags), context);
		} catch (PatternSyntaxException ex) {
			Dialogs.showAsyncAlternate(FindReplaceStrings.getFindText(), FindReplaceStrings.getRegexSearch(), ex.getDescription(), null, false, context);
			return null;
		}
	}

	private final class FindStepAction extends Action {
		private final boolean forward;

		FindStepAction(@NotNull String name, boolean forward) {
			super(name);
			this.forward = forward;
		}

		@Override
		protected void doPerform() {
			// With no search text yet, the step opens the dialog instead of searching.
			if (searchText == null || searchText.isEmpty()) {
				FindAction.this.doPerform();
			} else {
				find(forward);
			}
		}
	}

	/**
	 * Modeless, so the pane stays usable while the dialog is open.
	 */
	protected final class FindDialog extends ContentDialog {
		private final boolean withReplace;
		private Text findText;
		private Text replaceText;
		private Button caseSensitive;
		private Button regularExpression;

		FindDialog(@NotNull String title, boolean withReplace) {
			super(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.RESIZE, "dgFind", context);
			this.withReplace = withReplace;
			setTitle(title);
		}

		@Override
		@NotNull
		protected Control createContent(@NotNull Composite parent) {
			final Composite panel = ControlFactory.createPanel(parent);
			panel.setLayout(new GridLayout(2, false));
			ControlFactory.createLabel(FindReplaceStrings.getTextToFind() + ":", panel);
			findText = ControlFactory.createText(panel, true);
			findText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Prefills the last search text, all selected so typing replaces it; otherwise it uses
			// the pane's selected text, but only a single-line selection.
			if (searchText != null) {
				findText.setText(searchText);
				findText.selectAll();
			} else {
				final String selected = group.getTextPane().getSelectionText();
				if (selected != null && !selected.contains("\n")) {
					findText.setText(selected);
				}
			}
			if (withReplace) {
				ControlFactory.createLabel(FindReplaceStrings.getReplaceWith() + ":", panel);
				replaceText = ControlFactory.createText(panel, true);
				replaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
			final FocusHelper options = settings.getFocusHelper();
			caseSensitive = ControlFactory.createCheckBox(FindReplaceStrings.getCaseSensitive(), panel);
			caseSensitive.setSelection(options.isCaseSensitive());
			caseSensitive.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			regularExpression = ControlFactory.createCheckBox(FindReplaceStrings.getRegexSearch(), panel);
			regularExpression.setSelection(options.isRegularExpression());
			regularExpression.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return panel;
		}

		@Override
		protected void addButtons(@NotNull DialogButtons buttons) {
			buttons.createButton(new StepButtonAction(FindReplaceStrings.getFindBackwardLabel(), false), ButtonRole.OTHER);
			final Button forward = buttons.createButton(new StepButtonAction(FindReplaceStrings.getFindForwardLabel(), true), ButtonRole.OTHER);
			if (withReplace) {
				buttons.createButton(new ReplaceButtonAction(), ButtonRole.OTHER);
			}
			setCancelButton(buttons.createButton(new DialogAction(this, Messages.closeLabel(), -1), ButtonRole.CANCEL));
			// Enter triggers a forward search, and the close button acts as cancel.
			setDefaultButton(forward);
		}

		@Override
		protected void focusDefault() {
			findText.setFocus();
		}

		/**
		 * Copies the typed text and both check boxes into the shared state, so the step actions
		 * and later dialogs reuse them.
		 */
		private void takeInput() {
			searchText = findText.getText();
			final FocusHelper options = settings.getFocusHelper();
			options.setCaseSensitive(caseSensitive.getSelection());
			options.setRegularExpression(regularExpression.getSelection());
		}

		private final class StepButtonAction extends Action {
			private final boolean forward;

			StepButtonAction(@NotNull String name, boolean forward) {
				super(name);
				this.forward = forward;
			}

			@Override
			protected void doPerform() {
				// Takes the input first so find builds its finder from what the dialog shows.
				takeInput();
				find(forward);
			}
		}

		private final class ReplaceButtonAction extends Action {
			ReplaceButtonAction() {
				super(FindReplaceStrings.getReplace());
			}

			@Override
			protected void doPerform() {
				takeInput();
				// replaceText exists only in a dialog built with replace, which is the only dialog
				// that adds this button.
				replace(replaceText.getText());
			}
		}
	}
}
