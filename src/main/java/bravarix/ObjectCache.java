/*
 * Caches per-commit values in an LRU cache of 1000 entries, keyed by the commit node's index. get
 * falls back to the constructor's loader, whose result is returned but not stored, while getOrLoad
 * stores whatever its own loader returns. The no-argument constructor's loader always yields null.
 */
package bravarix;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectCache {
	@NotNull
	private final Function loader;
	private final LruCache cache;

	public ObjectCache() {
		this.loader = n -> null;
		this.cache = new LruCache(1000);
	}

	public ObjectCache(@NotNull Function loader) {
		this.loader = loader;
		this.cache = new LruCache(1000);
	}

	public boolean contains(@NotNull CacheStatus status) {
		return this.cache.contains(status.getStart(), status.getEnd());
	}

	public Object get(@NotNull CommitNode2 node) {
		Object obj = this.load(node, null, false);
		return obj != null ? obj : this.loader.apply(node);
	}

	public Object getOrLoad(@NotNull CommitNode2 node, @NotNull Function loader) {
		return this.load(node, loader, false);
	}

	@Nullable
	public Object put(@NotNull CommitNode2 node, @Nullable Object value) {
		return this.cache.put(node.getIndex(), value);
	}

	@Nullable
	private Object load(@NotNull CommitNode2 node, @Nullable Function loader, boolean replace) {
		Assertions.assertTrue(loader == null || !replace);
		int index = node.getIndex();
		Object obj = this.cache.get(index);
		if (obj != null && replace) {
			this.cache.put(index, null);
		}

		if (obj != null) {
			return obj;
		} else {
			if (loader != null) {
				obj = loader.apply(node);
			}

			if (obj == null) {
				return null;
			} else {
				this.cache.put(index, obj);
				return obj;
			}
		}
	}
}
