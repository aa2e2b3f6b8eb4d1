/*
 * Task run once the upgrade is confirmed; it runs the about panel's upgrade handler.
 */
package bravarix;

class UpgradeAction extends BackgroundTask {
	
	final UpgradeButton button;
	
	UpgradeAction(UpgradeButton upgradeButton) {
		button = upgradeButton;
	}
	
	@Override
	protected void onConfirm() {
		((AboutPanel) button.panel).r.run();
	}
}
