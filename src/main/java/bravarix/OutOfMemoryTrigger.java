package bravarix;

public class OutOfMemoryTrigger extends Action {
	public OutOfMemoryTrigger() {
		setMode(ActionMode.off);
	}
	
	@Override
	protected void perform() {
		new AllocationThread(this).start();
	}
}
