/*
 * Background task for the wrap-around find prompt; when confirmed, it runs the stored selection
 * action.
 */
package bravarix;

class FindCallbackTask extends BackgroundTask {
	final TextFinderBase owner;
	final Runnable action;

	FindCallbackTask(TextFinderBase owner_, Runnable action_) {
		this.owner = owner_;
		this.action = action_;
	}

	protected void onConfirm() {
		this.action.run();
	}
}
