/*
 * Dialog listener that maps option 8 to onPrimary and option 4 to onSecondary; every other option,
 * including 2 and -1, is ignored.
 */
package bravarix;

/**
 * Handles two dialog options, ignoring all others.
 */
public abstract class ExclusiveOptionHandler implements DialogListener {
	protected abstract void onPrimary();

	protected abstract void onSecondary();

	protected ExclusiveOptionHandler() {
	}

	@Override
	public void handleOption(int option) {
		if (option == 8)
			onPrimary();
		else if (option == 4)
			onSecondary();
	}
}
