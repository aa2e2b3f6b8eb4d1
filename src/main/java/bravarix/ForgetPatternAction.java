/*
 * Menu and keyboard action that deletes the current search text from the remembered patterns. It
 * is enabled only when the text is already in the list, and this is checked again on every pattern
 * change the field reports. Performing it removes the pattern, notifies listeners and resets the
 * field, which searches at once with empty text.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class ForgetPatternAction extends Action {
	private static final Descriptor FORGET_KEY;
	private final SearchField field;

	public ForgetPatternAction(@NotNull SearchField searchWidget, TableModel widget) {
		this.field = searchWidget;
		this.setName("Forget Pattern");
		this.setToolTip("Forget the remembered search pattern.");
		this.setKeystroke(FORGET_KEY);
		searchWidget.addChangeListener((state) -> {
			this.updateEnabled();
		});
		widget.addAction(this);
		this.updateEnabled();
	}

	@Override
	protected boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		} else {
			String text = this.field.getPattern();
			SearchPatterns patterns = this.field.getPatterns();
			// When text and patterns are both present, exactly one of remember and forget is
			// available, because their contains checks are opposite.
			return text != null && patterns != null && patterns.getPatterns().contains(text);
		}
	}

	@Override
	protected void doPerform() {
		SearchPatterns patterns = this.field.getPatterns();
		String text = this.field.getPattern();
		if (patterns != null && text != null) {
			patterns.removePattern(text);
			this.field.notifyPatternsChanged();
			this.field.reset();
		}

	}

	static {
		FORGET_KEY = Descriptor.of(SWT.MOD1, SWT.KEYPAD_SUBTRACT);
	}
}
