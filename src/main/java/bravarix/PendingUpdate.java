package bravarix;

/**
 * An update that waits for its due time; then it is prepared in the background and handed to its
 * listeners on the UI thread.
 */
abstract class PendingUpdate {
	volatile long dueTime;
	final ListenerList listeners = new ListenerList();

	protected abstract void prepare();
}
