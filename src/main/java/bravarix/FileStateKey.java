/*
 * Immutable key naming a repository, a commit id and a content state, any of which may be null.
 * The updaters compare the model's log and commit targets with it to decide whether work is
 * needed.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class FileStateKey {

	@Nullable private final FilePath repository;
	@Nullable private final GitOid path;
	@Nullable private final FileContentKey state;

	public FileStateKey( @Nullable FilePath repository, @Nullable GitOid path, @Nullable FileContentKey state ) {
		this.repository = repository;
		this.path = path;
		this.state = state;
	}

	@Override
	public String toString() {
		// The state is left out of the text, so keys that differ only in state print alike; null
		// parts print as "null".
		return "" + this.repository + this.path;
	}

	@Override
	public boolean equals( Object o ) {
		// The exact class check keeps subclasses unequal, and repositories are compared with
		// FilePath.samePath rather than equals.
		if (o != null && o.getClass() == this.getClass()) {
			FileStateKey other = (FileStateKey)o;
			return FilePath.samePath(this.repository, other.repository) && Objects.equals(this.path, other.path) && Objects.equals(this.state, other.state);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The result is the XOR of the parts' hashes, using the repository's path hash and 0 for
		// each null part.
		return (this.repository != null ? this.repository.getPath().hashCode() : 0) ^
				(this.path != null ? this.path.hashCode() : 0) ^
				(this.state != null ? this.state.hashCode() : 0);
	}

	@Nullable
	public FilePath getRepository() {
		return this.repository;
	}

	@Nullable
	public GitOid getPath() {
		return this.path;
	}

	@Nullable
	public FileContentKey getState() {
		return state;
	}

	public boolean isComplete() {
		// A key is complete only when all three parts are set; both updaters require this before
		// queuing work.
		return (this.repository != null) && (this.path != null) && (this.state != null);
	}
}
