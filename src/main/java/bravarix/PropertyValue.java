package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A setting shared by several views: its stored value, or the default while none is stored.
 * Each change is announced to the listeners.
 */
public final class PropertyValue {
	private final Object defaultValue;
	private final List<Runnable> listeners = new ArrayList<>();
	@Nullable
	private Object value;

	public PropertyValue(@NotNull Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@NotNull
	public Object getValue() {
		return value != null ? value : defaultValue;
	}

	/**
	 * Stores the value; null goes back to the default.
	 */
	public void setDefault(@Nullable Object value) {
		this.value = value;
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}
}
