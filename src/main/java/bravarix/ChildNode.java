/*
 * A tree node with a tag, a name and a type fixed at construction, plus a growable list of child
 * nodes of the same kind.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChildNode extends DataNode3 {
	private final String tag;
	private final String name;
	private final String type;
	private final List<ChildNode> children = new ArrayList<>();

	public ChildNode(@NotNull String tag, @NotNull String name, @NotNull String type) {
		this.tag = tag;
		this.name = name;
		this.type = type;
	}

	@NotNull
	public String getTag() {
		return tag;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getType() {
		return type;
	}

	@NotNull
	@Override
	public List<ChildNode> getChildren() {
		// Returns the list itself rather than a copy, so children are added by changing the
		// returned list.
		return children;
	}
}
