/*
 * An abstract node that exposes its child nodes as a non-null list.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DataNode3 {
	@NotNull
	public abstract List<ChildNode> getChildren();
}
