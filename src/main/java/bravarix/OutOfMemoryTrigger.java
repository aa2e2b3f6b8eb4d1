package bravarix;

public class OutOfMemoryTrigger extends Action {
	public OutOfMemoryTrigger() {
		setMode(ActionMode.off);
	}
	
	@Override
	protected void doPerform() {
		new AllocationThread(this).start();
	}
}
