/*
 * Opens the proxy dialog with the failure dialog's settings and credentials. When the proxy dialog
 * ends, in any way, it closes the failure dialog with 8, so LicenseRequestTask retries.
 */
package bravarix;

class ProxySettingsButton extends Action {
	ProxySettingsButton( LicenseRequestErrorDialog dialog, String name ) {
		super( name );
		this.dialog = dialog;
	}

	final LicenseRequestErrorDialog dialog;

	@Override
	protected void doPerform() {
		final ProxySettingsDialog proxyDialog = new ProxySettingsDialog( UserIdentity.getEmail(), this.dialog.proxySettings, this.dialog.credentials, this.dialog.getActionContext() );
		proxyDialog.open( i -> this.dialog.close( 8 ) );
	}
}
