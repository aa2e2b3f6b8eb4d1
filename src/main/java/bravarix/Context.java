package bravarix;

import org.jetbrains.annotations.NotNull;

public interface Context {
	@NotNull
	ApplicationSettings getSettings();
	
	@NotNull
	ApplicationRuntime getRuntime();
}
