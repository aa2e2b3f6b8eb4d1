/*
 * Holds a resolved admin directory and work tree; either may be null.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class RepositoryPaths
{
	final Path gitDir;
	final Path workTree;

	protected RepositoryPaths(
			@Nullable final Path gitDir,
			@Nullable final Path workTree)
	{
		this.gitDir = gitDir;
		this.workTree = workTree;
	}
}
