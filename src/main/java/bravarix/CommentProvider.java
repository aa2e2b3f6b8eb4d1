package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider {
	@Nullable
	CommentInfo getComment(@NotNull RefNode node);
}
