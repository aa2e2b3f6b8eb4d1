package bravarix;

import java.lang.ref.WeakReference;

public class GcWaiter extends Action {
	
	/**
	 * Waits until the JVM performed a garbage collection run.
	 */
	@Override
	protected void doPerform() {
		Object obj = new Object();
		final WeakReference<Object> ref = new WeakReference<>(obj);
		obj = null;
		while (ref.get() != null) {
			System.gc();
			Monitor2.sleep(0.1);
		}
	}
}
