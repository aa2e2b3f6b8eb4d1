/*
 * Hands out a RepositoryHandle per root directory and takes it back.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryPool
{
	@NotNull
	RepositoryHandle acquire(
			@NotNull Path rootDir,
			@NotNull TreeFilterPolicy settings);

	void release(
			@NotNull RepositoryHandle repository);
}
