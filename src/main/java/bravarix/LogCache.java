/*
 * Gives every LogCache that resolves to the same cache directory one shared lock object, held in a
 * static map keyed by that directory. The class monitor guards the plain HashMap, so two
 * concurrent constructors for one directory still get the same lock.
 */
package bravarix;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LogCache {
	private static final Logger subtreesLog = LoggerFactory.getLogger("git.subtrees");

	// Require synchronization when accessing the same files.
	private static final Map locks = new HashMap<>();

	private final Object lock;
	private final Path cacheRoot;
	private final int cacheSize;
	private final boolean testMode;

	public LogCache(Path cacheRoot) {
		this(cacheRoot, 1_000, false);
	}

	LogCache(Path cacheRoot, int cacheSize, boolean testMode) {
		this.cacheRoot = cacheRoot;
		this.cacheSize = cacheSize;
		this.testMode = testMode;
		// Example: two instances with the same root and the same test flag share a lock, while
		// test mode resolves a different subdirectory and so gets a separate lock.
		this.lock = lockFor(resolveCacheDir());
	}

	private Path resolveCacheDir() {
		return testMode ? cacheRoot.resolve("smartgit/logcache.test") : cacheRoot.resolve("smartgit/logcache");
	}

	private static Object lockFor(Path cacheDir) {
		synchronized (LogCache.class) {
			return locks.computeIfAbsent(cacheDir, k -> new Object());
		}
	}

}
