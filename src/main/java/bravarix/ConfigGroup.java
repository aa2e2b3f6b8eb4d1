/*
 * An ordered collection of Preferences nodes. A node can be added at an index or at the end, found
 * by a key and value, and the whole collection can be converted with a Deserializer or replaced
 * through a PartWriter.
 */
package bravarix;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ordered list of settings parts, each a Preferences node.
 */
public interface ConfigGroup extends Handler2 {

	@NotNull
	ConfigSection insertPart(int index);

	@NotNull
	Preferences createPart();

	void forEach(@NotNull Consumer<Preferences> consumer);

	@Nullable
	Preferences findPart(@NotNull String key, @NotNull String value);

	@NotNull
	List convertParts(@NotNull Deserializer deserializer);

	void setParts(@NotNull Collection collection, @NotNull PartWriter partWriter);

	void clear();

	void removePart(@NotNull Preferences part);

	boolean isEmpty();
}
