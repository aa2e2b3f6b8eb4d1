package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The key bindings a {@link SectionLayout} hands out. Each binding knows how to give its action
 * the stroke that is current; disposeAll drops the strokes handed out so far for the current ones.
 */
public final class DisposableRegistry {
	private final List<Runnable> bindings = new ArrayList<>();

	public synchronized void add(@NotNull Runnable binding) {
		bindings.add(binding);
	}

	public void disposeAll() {
		final List<Runnable> current;
		synchronized (this) {
			current = new ArrayList<>(bindings);
		}
		for (Runnable binding : current) {
			binding.run();
		}
	}
}
