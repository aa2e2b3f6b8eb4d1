/*
 * Runs a ModificationsPopulator on the queue and then clears its FilesUpdater's pending target.
 * This lets update queue a new population for that target.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class PopulateTask implements QueueTask {

	final ModificationsPopulator populator;
	final FilesUpdater owner;

	PopulateTask( FilesUpdater owner, ModificationsPopulator populator ) {
		this.owner = owner;
		this.populator = populator;
	}

	@Override
	public String getName() {
		return this.populator.getName();
	}

	@Override
	public void run( @NotNull FlagState flag ) throws AlreadyDoneException {
		try {
			this.populator.run(flag);
		} finally {
			// The clear runs even if the populator throws, and it holds the updater's lock to
			// match update's reads.
			synchronized (owner) {
				owner.pendingState = null;
			}
		}
	}
}
