/*
 * Abstract base for handlers that act on a renderer; each keeps a target object and stays enabled
 * unless a subclass overrides isEnabled.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class CommandHandler {
	private final Object target;

	public abstract void handle(@NotNull CellRenderer2 renderer);

	protected CommandHandler(Object target) {
		this.target = target;
	}

	public boolean isEnabled() {
		return true;
	}
}
