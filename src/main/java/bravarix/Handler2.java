package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Handler2 {
	
	@Nullable
	Object execute(@NotNull Task task);
	
	@Nullable
	Object executeAsync(@NotNull Task task);
}
