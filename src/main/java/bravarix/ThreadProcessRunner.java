/*
 * Runs each task on a new thread of its own. The thread takes the task's name if the task is
 * Named, and otherwise "runner-" plus a counter that starts at 1. Anything the task throws is
 * caught and logged.
 */
package bravarix;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class ThreadProcessRunner implements ProcessRunner {
	private static final Logger LOG = LoggerFactory.getLogger("q.exec");
	private final AtomicInteger count = new AtomicInteger();
	private final boolean daemon;

	public ThreadProcessRunner() {
		this(false);
	}

	/**
	 * Daemon threads don't keep the JVM alive; the public constructor makes non-daemon ones.
	 */
	protected ThreadProcessRunner(boolean daemon) {
		this.daemon = daemon;
	}

	@Override
	public void execute(@NotNull Runnable runnable) {
		final String name = runnable instanceof Named ? ((Named) runnable).getName() : "runner-" + count.incrementAndGet();
		final Thread thread = new Thread(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				LOG.error(t.getMessage(), t);
			}
		}, name);
		thread.setDaemon(daemon);
		thread.start();
	}
}
