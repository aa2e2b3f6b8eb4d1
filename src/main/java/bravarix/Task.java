package bravarix;

import org.jetbrains.annotations.Nullable;

public interface Task {
	
	@Nullable
	Object run();
}
