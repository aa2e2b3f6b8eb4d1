/*
 * Builds a two-column grid holding a checkbox and four labelled fields, and copies values between
 * them, an AuthContext and the proxy password entry of an HttpContext. create must run before
 * configure, load or save, since those use the widgets it makes. load keeps the password entry, so
 * save can write the password back only when load found one. The checkbox enables or disables all
 * four fields and their labels.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the HTTP proxy through which the program connects: whether it is used, host, port, and
 * the user and password for proxies that ask for them.
 */
final class ProxyEditor {
	private final String productName;
	/**
	 * The widget fields stay null until create runs.
	 */
	private Button enabledCheck;
	private Label[] labels;
	private Text hostText;
	private Text portText;
	private Text userText;
	private Text passwordText;
	@Nullable
	private ClientInfo password;

	ProxyEditor(@NotNull String productName, boolean compact) {
		this.productName = productName;
	}

	@NotNull
	Control create(@NotNull Composite parent) {
		final Composite panel = ControlFactory.createPanel(parent);
		panel.setLayout(new GridLayout(2, false));
		enabledCheck = ControlFactory.createCheckBox("Use an HTTP proxy for the connections of " + productName, panel);
		// The checkbox spans both grid columns; each field below fills one row of label and text.
		enabledCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		enabledCheck.addListener(SWT.Selection, e -> updateEnabled());
		// One slot per field, filled by addField in field order.
		labels = new Label[4];
		hostText = addField(0, "Host:", SWT.NONE, panel);
		portText = addField(1, "Port:", SWT.NONE, panel);
		userText = addField(2, "User:", SWT.NONE, panel);
		passwordText = addField(3, "Password:", SWT.PASSWORD, panel);
		return panel;
	}

	void configure(@NotNull ButtonGroup buttonGroup) {
		buttonGroup.addButton(enabledCheck);
		for (Label label : labels) {
			buttonGroup.add(label);
		}
	}

	void load(@NotNull AuthContext context, @NotNull HttpContext connectionContext) {
		enabledCheck.setSelection(context.isEnabled());
		hostText.setText(nullToEmpty(context.getHost()));
		portText.setText(String.valueOf(context.getPort()));
		userText.setText(nullToEmpty(context.getUser()));
		password = connectionContext.getProxyPassword();
		// Without a password entry the field starts empty.
		passwordText.setText(password != null ? nullToEmpty(password.getPassword()) : "");
		// Brings the fields' enabled state in line with the loaded checkbox.
		updateEnabled();
	}

	void save(@NotNull AuthContext context) throws ConfigException {
		final int port;
		try {
			// The port is checked even when the proxy is turned off: "8080" passes, while an empty
			// field, "0" or "70000" throw.
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			throw new ConfigException(new IllegalArgumentException("The proxy port must be a number between 1 and 65535."));
		}
		if (port < 1 || port > 65535) {
			throw new ConfigException(new IllegalArgumentException("The proxy port must be a number between 1 and 65535."));
		}
		final String host = hostText.getText().trim();
		// The host is required only while the proxy is turned on.
		if (enabledCheck.getSelection() && host.isEmpty()) {
			throw new ConfigException(new IllegalArgumentException("Please enter the host of the proxy."));
		}
		// Each check comes before the first setter, so a rejected input leaves the context
		// untouched.
		context.setEnabled(enabledCheck.getSelection());
		context.setHost(host);
		context.setPort(port);
		// User and host are trimmed; the password is kept as typed.
		context.setUser(userText.getText().trim());
		if (password != null) {
			// An empty password field stores null; without a password entry from load, the typed
			// password is not saved.
			password.setPassword(passwordText.getText().isEmpty() ? null : passwordText.getText());
		}
	}

	private Text addField(int index, @NotNull String caption, int style, @NotNull Composite panel) {
		labels[index] = ControlFactory.createLabel(caption, panel);
		final Text text = ControlFactory.createText(panel, SWT.BORDER | style);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fields ask for 250 pixels and grow with the grid column.
		data.widthHint = 250;
		text.setLayoutData(data);
		return text;
	}

	private void updateEnabled() {
		final boolean enabled = enabledCheck.getSelection();
		for (Control control : new Control[] {hostText, portText, userText, passwordText}) {
			control.setEnabled(enabled);
		}
		for (Label label : labels) {
			label.setEnabled(enabled);
		}
	}

	@NotNull
	private static String nullToEmpty(@Nullable String text) {
		return text != null ? text : "";
	}
}
