/*
 * Builds a labelled date-format pattern field with a hint line below it, loads the stored pattern
 * into the field and saves it back after checking it. createHint must run first, because it
 * creates the widgets the other methods use. An empty field shows the default SimpleDateFormat
 * pattern as placeholder text and is saved as null.
 */
package bravarix;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The date format pattern, which takes effect after a restart, with the note that says so.
 */
final class RestartNote {
	private Label formatLabel;
	private Text patternText;

	@NotNull
	Control createHint(@NotNull String marker, @NotNull String hint, @NotNull Composite parent) {
		final Composite panel = ControlFactory.createPanel(parent);
		panel.setLayout(new GridLayout(2, false));
		formatLabel = ControlFactory.createLabel("Date format" + marker + ":", panel);
		patternText = ControlFactory.createText(panel, SWT.BORDER);
		patternText.setMessage(new SimpleDateFormat().toPattern());
		patternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Label hintLabel = ControlFactory.createLabel(hint, panel);
		hintLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return panel;
	}

	void addTo(@NotNull ButtonGroup group) {
		group.add(formatLabel);
	}

	void load(@NotNull DateFormatSettings settings) {
		final String pattern = settings.getPattern();
		patternText.setText(pattern != null ? pattern : "");
	}

	void save(@NotNull DateFormatSettings settings) throws CommandException {
		final String pattern = patternText.getText().trim();
		if (pattern.isEmpty()) {
			settings.setPattern(null);
			return;
		}
		try {
			// A SimpleDateFormat is built here only to validate the pattern. An illegal pattern,
			// such as one with an unquoted letter that has no meaning, throws
			// IllegalArgumentException, which is rethrown as a CommandException, and nothing is
			// saved.
			new SimpleDateFormat(pattern);
		} catch (IllegalArgumentException e) {
			throw new CommandException("The date format '" + pattern + "' is invalid: " + e.getMessage());
		}
		settings.setPattern(pattern);
	}
}
