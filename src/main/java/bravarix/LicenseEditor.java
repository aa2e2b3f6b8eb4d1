/*
 * Relays agreement changes from the shared progress support to its LicensePage, so that page's
 * enabled state follows the agreement.
 */
package bravarix;

class LicenseEditor extends WizardProgressSupport {
	final LicensePage page;

	LicenseEditor(LicensePage page, Wizard wizard, boolean showButtons, boolean allowFork, ProcessRunner processRunner) {
		super(wizard, showButtons, allowFork, processRunner);
		this.page = page;
	}

	@Override
	protected void onAgreementChanged(boolean agree) {
		super.onAgreementChanged(agree);
		// The flag is written before updateState reads it.
		page.agreementAccepted = agree;
		page.updateState();
	}
}
