/*
 * Process-wide registry that hands out one NodeCache per path. Entries are kept weakly in
 * cachesByPath and strongly in recentEntries, newest first. When a positive limit is set, entries
 * beyond it lose their strong reference and can be reclaimed by the garbage collector, after which
 * the next request for that path opens a fresh cache. getCache is synchronized, so both
 * collections are guarded by the singleton's lock.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NodeCacheRegistry {
    private static final Logger LOG = LoggerFactory.getLogger("git.nodecache");
    private static final NodeCacheRegistry INSTANCE = new NodeCacheRegistry();

    public static NodeCacheRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Read once when the class is initialised; 0 or any negative value disables the limit, because
     * trimming only runs for values of at least 1.
     */
    private static final int maxCachesToKeepInMemory = new @QPropDescI(
            key = "nodecache.maxCachesToKeepInMemory",
            def = 0,
            desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep " +
                    "in memory (`0` denotes no limit)\n" +
                    "\n" +
                    "Usually it will be fine to keep all node caches in memory as they do not consume a " +
                    "significant amount of RAM (compared to the rest of SmartGit). If you are working with " +
                    "multiple huge repositories, it may make sense to lower the limit."
    ) MaxCachesProperty().getValue();

    /**
     * The most recently used entry sits at index 0, and this list holds the only strong references
     * the registry keeps.
     */
    private final List recentEntries = new ArrayList();
    private final Map cachesByPath = new HashMap();

    public synchronized NodeCache getCache(Path path) {
        return this.getEntry(path).cache;
    }

    @NotNull
    private NodeCacheEntry getEntry(Path path) {
        WeakReference reference = (WeakReference)this.cachesByPath.get(path);
        NodeCacheEntry entry = reference != null ? (NodeCacheEntry)reference.get() : null;
        // Either no entry was ever made for this path or its weak reference was cleared, so a new
        // NodeCache and LogCache are created.
        if (entry == null) {
            entry = new NodeCacheEntry(NodeCache.open(path), new LogCache(path));
            this.cachesByPath.put(path, new WeakReference(entry));
            LOG.trace("Setting up node cache " + DebugFlags.describe(entry.cache) + " for '" + path + "'");
        }

        LOG.trace("Using node cache " + DebugFlags.describe(entry.cache) + " for '" + path + "'");
        // Moving the entry to the front keeps the list in recency order, so the tail holds the
        // least recently used entries.
        this.recentEntries.remove(entry);
        this.recentEntries.add(0, entry);
        if (maxCachesToKeepInMemory >= 1 && recentEntries.size() > maxCachesToKeepInMemory) {
            // The tail is copied first because removing from recentEntries while iterating its
            // subList view would fail. For example, with a limit of 2 and entries [C, B, A], A is
            // removed.
            for (NodeCacheEntry oldEntry : new ArrayList<NodeCacheEntry>(recentEntries.subList(maxCachesToKeepInMemory, recentEntries.size()))) {
                Path dir = oldEntry.cache.getDirectory();
                LOG.trace("Disposing node cache " + DebugFlags.describe(oldEntry) + " for '" + dir + "'");
                this.recentEntries.remove(oldEntry);
            }
        }

        return entry;
    }
}
