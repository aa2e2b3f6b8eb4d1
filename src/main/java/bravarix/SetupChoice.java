/*
 * A ReportChoice that always reports itself selected and takes its default file name from the
 * page's SetupOptions.
 */
package bravarix;

class SetupChoice implements ReportChoice {
	final GitSetupPage page;

	SetupChoice(final GitSetupPage crashAgreementPage) {
		this.page = crashAgreementPage;
	}

	@Override
	public boolean isSelected() {
		return true;
	}

	@Override
	public String defaultFileName() {
		return page.owner.defaultFileName();
	}
}
