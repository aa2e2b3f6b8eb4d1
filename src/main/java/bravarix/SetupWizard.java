/*
 * Setup wizard dialog that builds a license page followed by a setup page, both drawing on the
 * same SetupOptions. The license page calls findNextPage when the user chooses to register later,
 * which jumps straight to the stored setup page.
 */
package bravarix;

import com.miratra.sc.application.ApplicationPaths;
import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class SetupWizard extends Wizard {
	private final ApplicationPaths applicationPaths;
	private final SetupOptions setupOptions;
	private final ProcessRunner agreementText;
	private GitSetupPage setupPage;

	public SetupWizard(
			@NotNull final ApplicationPaths applicationPaths,
			@NotNull final SetupOptions setupOptions,
			@NotNull final ProcessRunner agreementText,
			@NotNull final DialogListener2 context) {
		// The dialog is resizable with standard trim, and "dgSetup" is passed through to Wizard.
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "dgSetup", context);

		this.setupOptions = setupOptions;
		this.applicationPaths = applicationPaths;
		this.agreementText = agreementText;

		setTitle(SetupTitle.getTitle());

		// The cancel button uses the exit label.
		getButtonBar().setCancelLabel(AgreementTexts.getExitLabel());
	}


	@Override
	protected void initPages() {
		// The proxy settings and proxy password from SetupOptions feed the license page's
		// registration request.
		new LicensePage(
				"Confirm that you are accepting the license agreement.",
				applicationPaths,
				this,
				BuildInfo.getInstance(),
				setupOptions.getProxy(),
				new HttpContext(setupOptions.getProxyPassword(), getActionContext()),
				agreementText,
				getActionContext());
		setupPage = new GitSetupPage(this, setupOptions);
	}

	@Override
	protected void goToPage(int index) {
		switch (index) {
		case 2:
			super.goToPage(2);
			break;

		default:
			super.goToPage(index);
			break;
		}
	}


	public void findNextPage() {
		showPage(setupPage);
	}
}
