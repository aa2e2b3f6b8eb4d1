package bravarix;

/**
 * Counts the steps of a background job and reports them through {@link #onStep()}, on the UI
 * thread, once every stepCount steps, or at every step when granular; a silent one never reports.
 */
abstract class StepProgress {

	private final int stepCount;
	private final boolean silent;
	private final boolean granular;
	private int pending;
	private boolean finished;

	StepProgress( int stepCount, boolean silent, boolean granular ) {
		this.stepCount = Math.max(1, stepCount);
		this.silent = silent;
		this.granular = granular;
	}

	protected abstract void onStep();

	public synchronized void tick() {
		if (finished) {
			return;
		}
		pending++;
		if (granular || pending >= stepCount) {
			report();
		}
	}

	/**
	 * Later steps are no longer counted.
	 */
	public synchronized void finish() {
		finished = true;
	}

	/**
	 * Reports the steps counted since the last report.
	 */
	public synchronized void flush() {
		if (pending > 0) {
			report();
		}
	}

	private void report() {
		pending = 0;
		if (!silent && finished && UiThread.isRunning()) {
			UiThread.runSync(this::onStep);
		} else if (!silent) {
			UiThread.runLater(this::onStep);
		}
	}
}
