/*
 * A pool that can also build the TreeFilterPolicy for a root directory.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface SettingsRepositoryPool extends RepositoryPool
{
	@NotNull
	TreeFilterPolicy createSettings(
			@NotNull Path rootDir,
			@NotNull DialogListener2 dialogListener);
}
