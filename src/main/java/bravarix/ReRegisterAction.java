/*
 * On confirmation, opens the already built register dialog without a listener.
 */
package bravarix;

class ReRegisterAction extends BackgroundTask {
	ReRegisterAction( RegisterDialog dialog ) {
		this.dialog = dialog;
	}

	final RegisterDialog dialog;

	@Override
	protected void onConfirm() {
		this.dialog.open( DialogListener.NONE );
	}
}
