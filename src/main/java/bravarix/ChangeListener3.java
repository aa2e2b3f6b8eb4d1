/*
 * Receives each change event; it may fail with CommandException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener3 extends CancellationCheck {
	void onChange(@NotNull ChangeEvent change) throws CommandException;
}
