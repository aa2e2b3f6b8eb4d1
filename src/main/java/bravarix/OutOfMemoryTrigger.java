/*
 * Action that starts a new AllocationThread, which allocates a large array, on each run.
 */
package bravarix;

public class OutOfMemoryTrigger extends Action {
	public OutOfMemoryTrigger() {
		setUpdatePolicy(UpdatePolicy.off);
	}
	
	@Override
	protected void doPerform() {
		new AllocationThread(this).start();
	}
}
