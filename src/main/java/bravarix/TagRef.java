package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The tag shown after a graph row's ref labels.
 */
public interface TagRef {
	@NotNull
	String getName();

	void fillDetails(@NotNull CellRenderer2 view);
}
