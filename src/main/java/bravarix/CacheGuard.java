package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a window's repository pool may keep what it has read for the window's later requests.
 */
final class CacheGuard {
	@NotNull
	private final RepositoryPool pool;
	private boolean enabled;

	private CacheGuard(@NotNull RepositoryPool pool) {
		this.pool = pool;
	}

	@NotNull
	static CacheGuard of(@NotNull RepositoryPool pool) {
		return new CacheGuard(pool);
	}

	@NotNull
	RepositoryPool getPool() {
		return pool;
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
