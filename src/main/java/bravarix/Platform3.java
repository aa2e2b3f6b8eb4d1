/*
 * Adds a completion popup to an SWT Text field and leaves to subclasses which characters count,
 * when typing opens the popup and which proposals to offer. attachTo wires key and dispose
 * listeners; they call complete, which asks computeCompletions and receives either showPopup or
 * closePopup through a listener. popup, list and items are set together while the popup is open
 * and cleared together by closePopup.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the text completers; holds the stroke that asks for a completion (accelerators.yml "completionKeyStroke").
 */
public abstract class Platform3 {
	/**
	 * Ctrl+Space, used until applyCompletionKeyStroke sets another one.
	 */
	public static final Descriptor COMPLETION_KEY_STROKE = Descriptor.of(SWT.CTRL, ' ');

	/**
	 * Static and volatile, so one call changes the stroke for every completer and a write from
	 * another thread is seen by the key listeners.
	 */
	private static volatile Descriptor completionKeyStroke = COMPLETION_KEY_STROKE;

	public static void applyCompletionKeyStroke(@NotNull Descriptor keyStroke) {
		completionKeyStroke = keyStroke;
	}

	@NotNull
	protected static Descriptor getCompletionKeyStroke() {
		return completionKeyStroke;
	}

	/**
	 * popup, list and items are non-null only while a popup exists; row i of list shows
	 * items.get(i).
	 */
	@Nullable
	private Shell popup;
	@Nullable
	private org.eclipse.swt.widgets.List list;
	@Nullable
	private List<? extends TextItem> items;

	protected abstract boolean isInputChar(char c);

	protected abstract boolean triggersCompletion(@NotNull String text);

	protected abstract void computeCompletions(@NotNull CompletionRequest request, @NotNull Control control, @NotNull CompletionListener listener);

	/**
	 * The completion key stroke, or typing text that triggersCompletion accepts, opens a list of
	 * proposals below the field; Up/Down choose, Enter takes the chosen one, Escape closes.
	 */
	public final void attachTo(@NotNull Text text) {
		text.addListener(SWT.KeyDown, event -> {
			// The completion stroke is checked before the popup keys, so pressing it while the
			// popup is open asks again; doit=false keeps the key from reaching the field.
			if (getCompletionKeyStroke().matches(event)) {
				event.doit = false;
				complete(text);
			} else if (isPopupOpen()) {
				// list is non-null here because isPopupOpen holds.
				final int count = list.getItemCount();
				if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
					// The new index is clamped to the rows: with 5 rows, Down on row 4 stays at 4
					// and Up on row 0 stays at 0.
					final int index = list.getSelectionIndex() + (event.keyCode == SWT.ARROW_DOWN ? 1 : -1);
					list.setSelection(Math.max(0, Math.min(count - 1, index)));
					event.doit = false;
				} else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					apply(text);
					event.doit = false;
				} else if (event.keyCode == SWT.ESC) {
					closePopup();
					event.doit = false;
				}
			}
		});
		text.addListener(SWT.KeyUp, event -> {
			// KeyUp runs after the typed character is in the field; a character of 0 means a key
			// that types nothing, such as an arrow, which is ignored.
			if (event.character != 0 && isInputChar(event.character)) {
				// Only the text left of the caret decides, so typing in the middle of the field
				// looks at the part before the caret.
				final String beforeCaret = text.getText().substring(0, text.getCaretPosition());
				if (triggersCompletion(beforeCaret)) {
					complete(text);
				} else if (isPopupOpen()) {
					closePopup();
				}
			}
		});
		// Disposing the field disposes a popup still open.
		text.addListener(SWT.Dispose, event -> closePopup());
	}

	private void complete(@NotNull Text text) {
		// The request carries the full text, the caret position and where the selection starts.
		final CompletionRequest request = new CompletionRequest(text.getText(), text.getCaretPosition(), text.getSelection().x);
		computeCompletions(request, text, new CompletionListener<CompletionResult>() {
			@Override
			public void onResult(@NotNull CompletionResult result) {
				showPopup(text, result);
			}

			@Override
			public void onNoResult() {
				closePopup();
			}
		});
	}

	private void showPopup(@NotNull Text text, @NotNull CompletionResult result) {
		// Guards a result that arrives after the field has been disposed.
		if (text.isDisposed()) {
			return;
		}
		if (!isPopupOpen()) {
			// An open popup is reused; NO_FOCUS keeps the keyboard focus in the field, so its
			// KeyDown listener can drive the list.
			popup = new Shell(text.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
			popup.setLayout(new FillLayout());
			list = new org.eclipse.swt.widgets.List(popup, SWT.SINGLE | SWT.V_SCROLL);
			// DefaultSelection on the list, such as a double-click, takes the chosen proposal like
			// Enter does.
			list.addListener(SWT.DefaultSelection, event -> apply(text));
		}
		items = result.items;
		final String[] labels = new String[result.items.size()];
		for (int i = 0; i < labels.length; i++) {
			final RichTextBuilder label = new RichTextBuilder();
			// Each item renders into a builder and only its plain text becomes the row label.
			result.items.get(i).render(-1, label);
			labels[i] = label.getText();
		}
		list.setItems(labels);
		// A selectedItem missing from items gives indexOf -1, so the first row is selected.
		list.setSelection(Math.max(0, result.items.indexOf(result.selectedItem)));
		// The field's bounds are mapped to display coordinates so the popup, a separate shell,
		// opens just below the field.
		final Rectangle bounds = text.getDisplay().map(text.getParent(), null, text.getBounds());
		// At most 10 rows are shown before scrolling: 3 proposals with a 16-pixel row and a
		// 1-pixel border give 3*16+2+4 = 54 pixels.
		final int height = Math.min(10, labels.length) * list.getItemHeight() + 2 * list.getBorderWidth() + 4;
		popup.setBounds(bounds.x, bounds.y + bounds.height, Math.max(bounds.width, 200), height);
		popup.setVisible(true);
	}

	private void apply(@NotNull Text text) {
		// With no row selected nothing is inserted, but the popup still closes.
		final int index = list.getSelectionIndex();
		if (index >= 0 && !text.isDisposed()) {
			final String completion = items.get(index).getCompletion();
			// The completion replaces the whole field text, and the caret moves to its end.
			text.setText(completion);
			text.setSelection(completion.length());
		}
		closePopup();
		// If the completed text still triggers completion, the popup opens again for the next
		// step.
		if (!text.isDisposed() && triggersCompletion(text.getText())) {
			complete(text);
		}
	}

	private boolean isPopupOpen() {
		return popup != null && !popup.isDisposed() && popup.isVisible();
	}

	private void closePopup() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		// All three fields are cleared even when the shell was already disposed, so isPopupOpen
		// turns false and stale items are not used.
		popup = null;
		list = null;
		items = null;
	}
}
