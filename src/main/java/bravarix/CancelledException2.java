/*
 * Command failure with the fixed message "Cancelled"; the cause constructor also fills details by
 * describing the cause.
 */
package bravarix;

public class CancelledException2 extends CommandException {
	public CancelledException2() {
		super("Cancelled");
	}

	public CancelledException2(Throwable cause) {
		super("Cancelled", cause);
	}
}
