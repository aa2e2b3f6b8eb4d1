/*
 * Receives a dialog's result code; NONE ignores it.
 */
package bravarix;

public interface DialogListener {
	DialogListener NONE = option -> {
	};

	void handleOption(int option);
}
