/*
 * Builds a modal dialog on the context's shell with a read-only list of every charset the running
 * Java knows, preselecting the model's current charset. OK closes the shell, stores the chosen
 * name in the options and then sets the model's charset; Cancel only closes the shell.
 */
package bravarix;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for the encoding the file's text is read with; the choice is kept in the options and the
 * blame is shown again.
 */
class EncodingAction extends Action {
	private final BlameModel2 model;
	private final AppOptions options;
	private final ActionContext context;

	public EncodingAction(@NotNull BlameModel2 model, @NotNull AppOptions options, @NotNull ActionContext context) {
		this.model = model;
		this.options = options;
		this.context = context;
	}

	@Override
	protected void doPerform() {
		final Shell shell = new Shell(context.resolveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Encoding");
		shell.setLayout(new GridLayout(2, true));
		final Label label = new Label(shell, SWT.NONE);
		label.setText("Encoding:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Combo combo = new Combo(shell, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// availableCharsets is a map sorted by canonical name, so the list shows the names in that
		// order.
		for (String name : Charset.availableCharsets().keySet()) {
			combo.add(name);
		}
		// Uses the canonical name, so the text matches one of the list's entries.
		combo.setText(model.getCharset().name());
		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ok.addListener(SWT.Selection, e -> {
			// Reads the text before closing, because closing the shell disposes the combo with it.
			final String name = combo.getText();
			shell.close();
			options.setEncoding(name);
			model.setCharset(Charset.forName(name));
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
	}
}
