/*
 * Polls a shared FlagState: checkCancelled throws CancelledException2 once the flag reports done,
 * so work that calls it between steps stops early.
 */
package bravarix;

public class CancellationCheckImpl implements CancellationCheck {
	private final FlagState cancelSource;

	public CancellationCheckImpl(FlagState cancelSource) {
		this.cancelSource = cancelSource;
	}

	@Override
	public void checkCancelled() throws CancelledException2 {
		if (this.cancelSource.isDone()) {
			throw new CancelledException2();
		}
	}
}
