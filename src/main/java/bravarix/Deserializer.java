/*
 * Builds an object from a preferences node; the result may be null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Deserializer {
	
	@Nullable
	Object fromPart(@NotNull Preferences data);
}
