/*
 * A child node that also carries a fixed string value, set once at construction.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class LeafNode extends ChildNode {
	private final String value;

	public LeafNode(@NotNull String tag, @NotNull String name, @NotNull String type, @NotNull String value) {
		super(tag, name, type);
		this.value = value;
	}

	@NotNull
	public String getValue() {
		return value;
	}
}
