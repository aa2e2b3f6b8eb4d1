/*
 * Maps the registration request outcomes onto the wizard: submit and cancel both continue through
 * onAccept, while retry and close refresh the wizard.
 */
package bravarix;

class RegistrationCallback implements RequestLicenseCallback {
	final Runnable onAccept;
	final LicensePage page;

	RegistrationCallback(LicensePage licensePage, Runnable runnable) {
		page = licensePage;
		onAccept = runnable;
	}

	@Override
	public void onSubmit() {
		onAccept.run();
	}

	@Override
	public void onRetry() {
		((SetupWizard) page.getWizard()).refresh();
	}

	@Override
	public void onCancel() {
		onAccept.run();
	}

	@Override
	public void onClose() {
		((SetupWizard) page.getWizard()).refresh();
	}
}
