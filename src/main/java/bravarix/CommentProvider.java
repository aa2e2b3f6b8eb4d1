/*
 * Supplies the comment for a ref node, or null when none exists.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider {
	@Nullable
	RefComment getComment(@NotNull RefNode node);
}
