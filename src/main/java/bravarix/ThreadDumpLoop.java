/*
 * Endless daemon loop that logs a header with the lowercase product name and build number. It then
 * logs each thread's name and stack, sorted by thread name, and sleeps before repeating.
 */
package bravarix;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

class ThreadDumpLoop extends Thread {
	
	final ReleaseInfo installation;
	
	ThreadDumpLoop(ReleaseInfo releaseInfo) {
		installation = releaseInfo;
	}
	
	@Override
	public void run() {
		while (true) {
			ThreadDumper.log.info("Thread dump: " + UserIdentity.getProductName().toLowerCase() + "," + installation.getBuildNumber());
			Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
			Collection<Thread> keys = threads.keySet();
			Comparator<Thread> compThre = (o1, o2) -> CompareUtil.compare(o1.getName(), o2.getName());
			for (Thread thread : CollectionUtil.sorted(keys, compThre)) {
				StackTraceElement[] stackTrace = threads.get(thread);
				String stackDump = ThreadDumper.formatStack(stackTrace);
				// "\t@@" separates the thread name from its stack, while formatStack puts "\t@"
				// between frames.
				ThreadDumper.log.info(thread.getName() + "\t@@" + stackDump);
			}
			// Converts milliseconds to the seconds Monitor2.sleep takes, e.g. 500 gives 0.5.
			Monitor2.sleep(ThreadDumper.sleepMillis / 1000F);
		}
	}
}
