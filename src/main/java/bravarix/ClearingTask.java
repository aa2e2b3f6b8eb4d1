/*
 * Wraps a queued task so that, whether it finishes or throws, the owning ComparisonHolder forgets
 * its last request, and an identical update can be queued again later.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ClearingTask implements QueueTask {

	final QueueTask task;
	final ComparisonHolder owner;

	ClearingTask( ComparisonHolder owner, QueueTask task ) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public String getName() {
		return this.task.getName();
	}

	@Override
	public void run( @NotNull FlagState flag ) throws AlreadyDoneException {
		try {
			this.task.run(flag);
		} finally {
			this.owner.change = null;
			this.owner.beforePath = null;
			this.owner.afterPath = null;
			this.owner.state = null;
		}
	}
}
