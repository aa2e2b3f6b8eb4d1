/*
 * Per-action store of keystroke descriptors; replaceAll swaps in a whole map at once.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BindingStore {
	@Nullable
	Descriptor getKeyStroke(@NotNull ActionId actionId);

	void replaceAll(@NotNull Map strokes);
}
