/*
 * Collects a name and an email through RequestLicenseForm and, on Request, runs the form's request
 * task in a progress dialog. accept does not close the dialog; RequestLicenseListener closes it
 * with code 2 once the task reports submit, retry or cancel.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RequestLicenseDialog extends ManagedDialog {
	private final ProcessRunner dialogHost;
	private final AuthContext settings;
	private final HttpContext credentials;
	private RequestLicenseForm form;

	public RequestLicenseDialog( @NotNull final AuthContext settings, @NotNull final HttpContext credentials, @NotNull final ProcessRunner dialogHost, @NotNull final ActionContext actionContext ) {
		super( 67696, "dgRegisterRequestLicense", "Request License", "Please provide your name and email address to which the license will be sent.", actionContext );

		this.settings = settings;
		this.credentials = credentials;
		this.dialogHost = dialogHost;

		setTitle( "Request License" );
		affirmation().setName( "Request" );
	}

	@Override
	@NotNull
	protected Control createContent( @NotNull final Composite parent ) {
		// The form exists only after the content is created, and accept depends on it.
		this.form = new RequestLicenseForm( this.settings, this.credentials, getActionContext() );

		final ButtonGroup layout = ButtonGroup.create();
		final Control content = this.form.createControl( parent, layout );
		// Applied after the form has added its controls to the group.
		layout.apply();

		form.registerEditors( getRegistrar() );

		return content;
	}

	@Override
	protected void accept() {
		// Returns when trySave fails, leaving the form open for correction.
		if( !trySave() ) {
			return;
		}
		final RequestLicenseListener listener = new RequestLicenseListener( this );
		final ProgressTask task = this.form.createRequestTask( listener );
		ProgressDialog.show( task, this.dialogHost, "Request License", false, false, getActionContext() );
	}
}
