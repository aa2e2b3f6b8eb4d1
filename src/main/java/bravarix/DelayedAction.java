/*
 * Prepares the pending update only once its due time has passed. It then fires the update's
 * listeners on the UI thread while holding their lock; runs before the due time do nothing.
 */
package bravarix;

class DelayedAction extends DelayedAction2 {
	
	final PendingUpdate update;
	
	DelayedAction(PendingUpdate pendingUpdate, long delay, boolean cyclic) {
		super(delay, cyclic);
		update = pendingUpdate;
	}
	
	@Override
	protected void execute() {
		if (System.currentTimeMillis() < update.dueTime) return;
		update.prepare();
		UiThread.runLater(() -> {
			synchronized (update.listeners) {
				update.listeners.fireChanged(update);
			}
		});
	}
}
