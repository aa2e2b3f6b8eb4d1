package bravarix;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Starts a background thread which writes thread dumps into the log file.
 */
public class ThreadDumper extends Action {
	
	static final Logger log = LoggerFactory.getLogger("sc.threaddumps");
	
	private static final boolean autostart = Settings.getBoolean("threadDumps.autostart", false);
	
	static final long sleepMillis = Settings.getInt("threadDumps.sleepMillis", 0, Integer.MAX_VALUE, 500);
	
	private static boolean started;
	
	/**
	 * Enables the daemon thread, if requested via settings.
	 */
	public static void startIfEnabled(ReleaseInfo installation) {
		if (autostart) {
			startThread(installation);
		}
	}
	
	public static String formatStack(StackTraceElement[] stackTrace) {
		final StringBuilder sb = new StringBuilder();
		for (Iterator<StackTraceElement> it = Arrays.asList(stackTrace).iterator(); it.hasNext(); ) {
			final StackTraceElement element = it.next();
			sb.append(element.toString());
			if (it.hasNext()) {
				sb.append("\t@");
			}
		}
		return sb.toString();
	}
	
	private final ReleaseInfo installation;
	
	public ThreadDumper(ReleaseInfo installation) {
		this.installation = installation;
	}
	
	/**
	 * Enables the thread dumping, even if via settings it is disabled.
	 */
	@Override
	protected void doPerform() {
		if (started) return;
		setEnabled(false);
		startThread(installation);
	}
	
	private static void startThread(ReleaseInfo installation) {
		started = true;
		Thread daemonThread = new ThreadDumpLoop(installation);
		daemonThread.setDaemon(true);
		daemonThread.start();
	}
}
