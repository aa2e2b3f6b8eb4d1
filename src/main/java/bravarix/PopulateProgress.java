/*
 * Step progress for ModificationsPopulator. Each step passes the current counter value to the
 * populator's listener.
 */
package bravarix;

class PopulateProgress extends StepProgress {

	final OffsetCounter tracker;
	final ModificationsPopulator owner;

	PopulateProgress( ModificationsPopulator owner, int stepCount, boolean silent, boolean granular, OffsetCounter tracker ) {
		this.owner = owner;
		this.tracker = tracker;
		super(stepCount, silent, granular);
	}

	@Override
	protected void onStep() {
		// The counter is read at step time, so the listener sees how many entries were counted so
		// far.
		owner.listener.onProgress(tracker.get());
	}
}
