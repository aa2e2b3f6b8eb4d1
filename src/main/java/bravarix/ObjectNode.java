/*
 * A ChildNode tagged "obj" with the given name and type, plus an optional id that may stay null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectNode extends ChildNode {
	@Nullable
	private final String id;

	public ObjectNode(@NotNull String name, @NotNull String type, @Nullable String id) {
		super("obj", name, type);
		this.id = id;
	}

	@Nullable
	public String getId() {
		return id;
	}
}
