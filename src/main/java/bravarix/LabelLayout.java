package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the ref labels and the comment of a graph row.
 */
public interface LabelLayout {
	int getMaxWidth();

	int computeLabelWidth();

	@Nullable
	RefComment getComment(@NotNull LabelNode node);

	@NotNull
	List getRefPairs(@NotNull LabelNode node);
}
