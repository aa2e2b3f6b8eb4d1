/*
 * A modal dialog around a ProxyEditor. createContent builds the editor, registers its controls
 * with layoutHelper and fills it from the given settings and credentials; accept saves back and
 * goes on to the base accept only when saving succeeds. On a ConfigException an error dialog shows
 * the message and this dialog stays open.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The proxy settings on their own, for a connection that has failed: OK stores them.
 */
final class ProxySettingsDialog extends ShellDialog {
	private final ProxyEditor editor;
	private final AuthContext proxySettings;
	private final HttpContext credentials;

	ProxySettingsDialog(@NotNull String productName, @NotNull AuthContext proxySettings, @NotNull HttpContext credentials, @NotNull ActionContext context) {
		super(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "dgProxySettings", context);
		this.editor = new ProxyEditor(productName, false);
		this.proxySettings = proxySettings;
		this.credentials = credentials;
		setTitle("Proxy Settings");
	}

	@Override
	protected @NotNull Control createContent(@NotNull Composite parent) {
		final Control control = editor.create(parent);
		editor.configure(layoutHelper);
		// Loading comes after create, because load writes into the widgets create makes.
		editor.load(proxySettings, credentials);
		return control;
	}

	@Override
	protected void accept() {
		try {
			editor.save(proxySettings);
		} catch (ConfigException e) {
			TaskFactory.showError(null, "Proxy Settings", e.getMessage(), null, true, getContext()).open(DialogListener.NONE);
			// Returning here skips super.accept, so the user can correct the input.
			return;
		}
		super.accept();
	}
}
