/*
 * Menu and keyboard action that adds the current search text to the remembered patterns. It is
 * enabled only while the text is present and not yet in the list, and this is checked again on
 * every pattern change the field reports.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class RememberPatternAction extends Action {
	private static final Descriptor REMEMBER_KEY;
	private final SearchField field;

	public RememberPatternAction(@NotNull SearchField searchWidget, TableModel widget) {
		this.field = searchWidget;
		this.setName("Remember Pattern");
		this.setToolTip("remember the search pattern for later reuse.");
		this.setKeystroke(REMEMBER_KEY);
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
			return text != null && patterns != null && !patterns.getPatterns().contains(text);
		}
	}

	@Override
	protected void doPerform() {
		SearchPatterns patterns = this.field.getPatterns();
		String text = this.field.getPattern();
		if (patterns != null && text != null) {
			// addPattern puts the text at the front. The notification then disables this action
			// and enables forget, because the text is now listed.
			patterns.addPattern(text);
			this.field.notifyPatternsChanged();
		}

	}

	static {
		REMEMBER_KEY = Descriptor.of(SWT.MOD1, SWT.KEYPAD_ADD);
	}
}
