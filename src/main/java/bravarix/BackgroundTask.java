/*
 * Dialog listener that calls onConfirm for option 2 and onDismiss, empty by default, for every
 * other option such as -1.
 */
package bravarix;

public abstract class BackgroundTask implements DialogListener {
	protected abstract void onConfirm();

	@Override
	public void handleOption(int option) {
		if (option == 2)
			onConfirm();
		else
			onDismiss();
	}
	
	protected void onDismiss() {
	}
}
