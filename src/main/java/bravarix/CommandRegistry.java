package bravarix;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface CommandRegistry {
	/**
	 * The default stroke of the command.
	 */
	@Nullable
	Descriptor resolve(ActionId actionId);
}
