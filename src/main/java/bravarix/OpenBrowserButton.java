/*
 * Closes the failure dialog with -1 when isAvailable() holds and with 4 otherwise, which
 * LicenseRequestTask treats as Register Later.
 */
package bravarix;

class OpenBrowserButton extends DialogContent {
	OpenBrowserButton( LicenseRequestErrorDialog dialog, String label, String url, String title, ActionContext owner ) {
		super( label, url, title, owner );
		this.dialog = dialog;
	}

	final LicenseRequestErrorDialog dialog;

	@Override
	protected void perform() {
		this.dialog.close( this.isAvailable() ? -1 : 4 );
	}
}
