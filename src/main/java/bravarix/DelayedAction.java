package bravarix;

class DelayedAction extends DelayedAction2 {
	
	final PendingUpdate update;
	
	DelayedAction(PendingUpdate pendingUpdate, long delay, boolean cyclic) {
		super(delay, cyclic);
		update = pendingUpdate;
	}
	
	@Override
	protected void onTimer() {
		if (System.currentTimeMillis() < update.dueTime) return;
		update.prepare();
		UiThread.asyncExec(() -> {
			synchronized (update.listeners) {
				update.listeners.fire(update);
			}
		});
	}
}
