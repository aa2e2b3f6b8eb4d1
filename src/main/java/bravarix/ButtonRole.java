package bravarix;

/**
 * The role of a button, which determines its position in a dialog.
 */
public enum ButtonRole {
	/**
	 * An affirming action (OK): Ok, Accept etc
	 */
	AFFIRMATION,
	/**
	 * An affirming action that is potentially dangerous (e.g. discarding local changes).
	 */
	AFFIRMATION_DANGEROUS,
	/**
	 * A cancelling button (Cancel): Cancel, Abort etc.
	 */
	CANCEL,
	/**
	 * Any other non-special button that just appears somewhere.
	 */
	OTHER
}
