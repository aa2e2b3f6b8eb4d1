/*
 * Builds a two-column panel with name and email fields and registers both with a checking
 * registry, which calls check on this form. It then turns the trimmed entries into a license
 * request task that uses the stored proxy, HTTP and owner contexts. createControl must run before
 * the other methods, since the fields are only assigned there.
 */
package bravarix;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The name and email address to which a license is requested; the request goes to the license
 * server only when both are filled in.
 */
final class RequestLicenseForm implements EditorChecker {
	private final AuthContext proxySettings;
	private final HttpContext credentials;
	private final ActionContext owner;

	private LimitedTextEditor nameField;
	private LimitedTextEditor emailField;

	RequestLicenseForm( @NotNull final AuthContext proxySettings, @NotNull final HttpContext credentials, @NotNull final ActionContext owner ) {
		this.proxySettings = proxySettings;
		this.credentials = credentials;
		this.owner = owner;
	}

	@NotNull
	Control createControl( @NotNull final Composite parent, @NotNull final ButtonGroup buttonGroup ) {
		final Composite panel = ControlFactory.createPanel( parent );
		panel.setLayout( new GridLayout( 2, false ) );
		nameField = LimitedTextEditor.create( "Name:", panel );
		nameField.getControl().setLayoutData( createFieldData() );
		emailField = LimitedTextEditor.create( "Email:", panel );
		emailField.getControl().setLayoutData( createFieldData() );
		nameField.setContent( buttonGroup );
		emailField.setContent( buttonGroup );
		return panel;
	}

	@NotNull
	private static GridData createFieldData() {
		final GridData data = new GridData( GridData.FILL_HORIZONTAL );
		// The width hint gives each field 250 pixels of preferred width while it still fills the
		// row horizontally.
		data.widthHint = 250;
		return data;
	}

	void registerEditors( @NotNull final CheckingEditorRegistry registry ) {
		registry.registerCheckingEditor( nameField, this );
		registry.registerCheckingEditor( emailField, this );
	}

	void setEnabled( final boolean enabled ) {
		nameField.setEnabled2( enabled );
		emailField.setEnabled2( enabled );
	}

	@Override
	public void check( @NotNull final Editor editor ) throws CancelException {
		// Disabled fields pass unchecked, so setEnabled(false) lifts both requirements.
		if( !editor.isEnabled() ) {
			return;
		}
		if( editor == nameField && getName().isEmpty() ) {
			throw new CancelException( "Please enter your name." );
		}
		// The email needs exactly one @ with non-space text on each side, checked after trimming:
		// "a@b" passes, while "a@b@c" and "a b@c" fail.
		if( editor == emailField && !getEmail().matches( "[^@\\s]+@[^@\\s]+" ) ) {
			throw new CancelException( "Please enter the email address to which the license will be sent." );
		}
	}

	@NotNull
	ProgressTask createRequestTask( @NotNull final RequestLicenseCallback listener ) {
		// The fields are read when this method is called, so the task gets the text as it stands
		// at that moment.
		return new LicenseRequestTask( getName(), getEmail(), listener, proxySettings, credentials, owner );
	}

	@NotNull
	private String getName() {
		return nameField.getTextWidget().getText().trim();
	}

	@NotNull
	private String getEmail() {
		return emailField.getTextWidget().getText().trim();
	}
}
