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

	private SingleLineTextField nameField;
	private SingleLineTextField emailField;

	RequestLicenseForm( @NotNull final AuthContext proxySettings, @NotNull final HttpContext credentials, @NotNull final ActionContext owner ) {
		this.proxySettings = proxySettings;
		this.credentials = credentials;
		this.owner = owner;
	}

	@NotNull
	Control createControl( @NotNull final Composite parent, @NotNull final ButtonGroup buttonGroup ) {
		final Composite panel = ControlFactory.createPanel( parent );
		panel.setLayout( new GridLayout( 2, false ) );
		nameField = new SingleLineTextField( "Name:", panel );
		nameField.getControl().setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		emailField = new SingleLineTextField( "Email:", panel );
		emailField.getControl().setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		nameField.setContent( buttonGroup );
		emailField.setContent( buttonGroup );
		return panel;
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
		if( !editor.isEnabled() ) {
			return;
		}
		if( editor == nameField && getName().isEmpty() ) {
			throw new CancelException( "Please enter your name." );
		}
		if( editor == emailField && !getEmail().matches( "[^@\\s]+@[^@\\s]+" ) ) {
			throw new CancelException( "Please enter the email address to which the license will be sent." );
		}
	}

	@NotNull
	ProgressTask createRequestTask( @NotNull final RequestLicenseCallback listener ) {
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
