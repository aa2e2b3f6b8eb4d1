/*
 * A child node of kind "ref" that keeps a name, a type and a target string.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class RefNode2 extends ChildNode {
	private final String target;

	public RefNode2(@NotNull String name, @NotNull String type, @NotNull String target) {
		super("ref", name, type);
		this.target = target;
	}

	@NotNull
	public String getTarget() {
		return target;
	}
}
