/*
 * Button that asks the user to confirm upgrading the installation directory to the given version
 * and build, warning that the application must restart. On confirmation, UpgradeAction runs the
 * panel's upgrade handler.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;

class UpgradeButton extends ButtonItem {
	
	final AboutPanel panel;
	
	final ReleaseInfo installation;
	final int versionNumber;
	
	UpgradeButton(AboutPanel aboutPanel, Image image, String label,
	              ReleaseInfo installation, int versionNumber)
	{
		super(image, label);
		panel = aboutPanel;
		this.installation = installation;
		this.versionNumber = versionNumber;
	}
	
	@Override
	protected void onSelect() {
		// Example: version 3.2 with number 45 gives "3.2 #45". AboutPanel passes the build from
		// getInstallation.
		final String versionDesc = installation.getVersion() + " #" + versionNumber;
		new ConfirmDialog2("scAboutUpdateInstallation", "Upgrade Installation",
				"Do you want to upgrade the installation directory to version " + versionDesc + "?",
				"This will take a few moments and has to restart " + UserIdentity.getAppName() + ".",
				"Upgrade Installation", false, panel.getContext())
				.open(new UpgradeAction(this));
	}
}
