package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs pointing at one commit of the graph, grouped into label entries.
 */
public interface RefSet {
	int getSize();

	/**
	 * The width in pixels after which further entries fold into one "N refs" label.
	 */
	int getLimit();

	@NotNull
	List<RefEntry> getEntries(@Nullable RefScope scope);

	@Nullable
	TagRef getHeadRef(@Nullable RefScope scope);
}
