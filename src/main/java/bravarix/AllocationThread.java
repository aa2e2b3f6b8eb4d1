/*
 * Background thread that allocates a 100,000,000-byte array, then sleeps three seconds.
 */
package bravarix;

class AllocationThread extends BackgroundThread {
	
	final OutOfMemoryTrigger trigger;
	
	AllocationThread(OutOfMemoryTrigger outOfMemoryTrigger) {
		trigger = outOfMemoryTrigger;
	}
	
	@Override
	protected void work() {
		byte[] pic = new byte[100_000_000];
		Monitor2.sleep(3.0);
	}
}
