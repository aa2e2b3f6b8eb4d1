/*
 * Builds a panel with two multi-line text fields, one for group patterns and one for single
 * patterns. It registers each field with the page's registry using this editor as the checker, and
 * converts between the fields and a TagGroupingConfig. createContents must run before setConfig,
 * getConfig or check, because the fields are created there. Each check parses a field with
 * GroupPattern and turns an IOException into a CancelException, whose message the page shows.
 */
package bravarix;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the group and single patterns of a tag grouping configuration, one pattern a line,
 * optionally led by the group name and a tab.
 */
final class ConfigEditor implements EditorChecker {
	private PatternField groupsField;
	private PatternField singlesField;

	@NotNull
	Control createContents(@NotNull Composite parent, @NotNull CheckingEditorRegistry registry) {
		final Composite panel = ControlFactory.createPanel(parent);
		panel.setLayout(new GridLayout(1, false));
		groupsField = new PatternField("Groups (one pattern per line, optionally 'name<TAB>pattern'):", 120, panel);
		singlesField = new PatternField("Singles (one pattern per line):", 80, panel);
		registry.registerCheckingEditor(groupsField, this);
		registry.registerCheckingEditor(singlesField, this);
		return panel;
	}

	void setConfig(@NotNull TagGroupingConfig config) {
		groupsField.text.setText(GroupPattern.serialize(config.getGroups()));
		singlesField.text.setText(GroupPattern.serialize(config.getSingles()));
	}

	@NotNull
	TagGroupingConfig getConfig() throws CancelException {
		// Groups are parsed before singles, so an error in the groups field is reported even when
		// the singles field is also invalid.
		return TagGroupingConfig.of(parse(groupsField), parse(singlesField));
	}

	@Override
	public void check(@NotNull Editor editor) throws CancelException {
		// The cast holds because the two PatternFields are the only editors registered with this
		// checker.
		parse((PatternField) editor);
	}

	private static java.util.List parse(@NotNull PatternField field) throws CancelException {
		try {
			// Removes carriage returns so that Windows line endings parse like plain newlines.
			return GroupPattern.parse(field.text.getText().replace("\r", ""));
		} catch (IOException ex) {
			throw new CancelException("Invalid pattern: " + ex.getMessage());
		}
	}

	private static final class PatternField extends Editor {
		private final Label label;
		final Text text;

		PatternField(@NotNull String caption, int height, @NotNull Composite parent) {
			label = ControlFactory.createLabel(caption, parent);
			text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Preferred width is 500 pixels; the height comes from the caller, 120 for groups and
			// 80 for singles.
			data.widthHint = 500;
			data.heightHint = height;
			text.setLayoutData(data);
			text.addModifyListener(e -> notifyChanged());
			attach(this, text);
		}

		@Override
		public @NotNull Control getControl() {
			return text;
		}

		@Override
		public @Nullable Control getAuxControl() {
			return label;
		}

		@Override
		public void setContent(@NotNull ButtonGroup buttonGroup) {
			buttonGroup.add(label);
		}

		@Override
		protected void updateEnabled() {
			text.setEnabled(isEnabled());
			label.setEnabled(isEnabled());
		}
	}
}
