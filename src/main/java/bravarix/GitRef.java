package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch or tag shown as a label in the commit graph.
 */
public interface GitRef {
	boolean isLocal();

	boolean isHead();

	/**
	 * Null for branches; for tags, whether the tag is signed.
	 */
	@Nullable
	SignatureStatus getKind();

	@NotNull
	String getName();

	void fillDetails(@NotNull CellRenderer2 view);
}
