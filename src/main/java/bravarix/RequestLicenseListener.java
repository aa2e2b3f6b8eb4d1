/*
 * Closes the request dialog with code 2 on submit, retry and cancel. onClose does nothing, so
 * after an abandoned failure the dialog stays open for another attempt.
 */
package bravarix;

class RequestLicenseListener implements RequestLicenseCallback {
	RequestLicenseListener( RequestLicenseDialog dialog ) {
		this.dialog = dialog;
	}

	final RequestLicenseDialog dialog;

	@Override
	public void onSubmit() {
		this.dialog.close( 2 );
	}

	@Override
	public void onRetry() {
		this.dialog.close( 2 );
	}

	@Override
	public void onCancel() {
		this.dialog.close( 2 );
	}

	@Override
	public void onClose() {
	}
}
