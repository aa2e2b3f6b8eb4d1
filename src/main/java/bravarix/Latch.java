/*
 * Once opened by release or countDown, the gate stays open, and await returns at once.
 */
package bravarix;

public final class Latch {
	private boolean open;

	public Latch(boolean open) {
		this.open = open;
	}

	public synchronized void release() {
		open = true;
		notifyAll();
	}

	public void countDown() {
		release();
	}

	public synchronized void await() {
		boolean interrupted = false;
		while (!open) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt is kept and restored only after the latch opens.
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}
}
