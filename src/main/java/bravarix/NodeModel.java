package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How the graph layout sees the nodes it places: their time, their children and their lane.
 */
public interface NodeModel {
	Long timestampOf(Object node);

	List childrenOf(Object node);

	@NotNull
	ColorPalette nodeOf(Object node);
}
