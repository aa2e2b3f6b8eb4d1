/*
 * On each press, builds a new HttpContext from the register dialog's server context, then opens
 * RequestLicenseDialog with the dialog's proxy settings and process runner; the register dialog
 * stays open.
 */
package bravarix;

class RequestLicenseButton extends Action {
	RequestLicenseButton( RegisterDialog dialog, String text ) {
		super( text );
		this.dialog = dialog;
	}

	final RegisterDialog dialog;

	@Override
	protected void doPerform() {
		final HttpContext clientInfo = new HttpContext( this.dialog.serverContext, this.dialog.getActionContext() );
		final RequestLicenseDialog licenseDialog = new RequestLicenseDialog( this.dialog.proxySettings, clientInfo, this.dialog.dialogHost, this.dialog.getActionContext() );

		licenseDialog.open( DialogListener.NONE );
	}
}
