/*
 * Holds one nullable value in a volatile field, so other threads see the latest value set.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public final class ResultCallback2<T> {
	@Nullable private volatile T value;

	public void set(@Nullable T value) {
		this.value = value;
	}

	public void accept(@Nullable T value) {
		set(value);
	}

	@Nullable
	public T get() {
		return value;
	}
}
