/*
 * Immutable pair of a GitOid key and a RepoPath target, usable as a hash key: equality needs the
 * exact KeyedValue class and equal parts, and toString prints "target@key".
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class KeyedValue {
	private final GitOid key;
	private final RepoPath target;

	public KeyedValue(@NotNull GitOid key, @NotNull RepoPath target) {
		this.key = key;
		this.target = target;
	}

	@Override
	public boolean equals(Object other) {
		if (other != null && other.getClass() == KeyedValue.class) {
			KeyedValue value = (KeyedValue) other;
			return this.key.equals(value.key) && this.target.equals(value.target);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// XOR of the two part hashes, which stays consistent with equals because both parts take
		// part in it.
		return this.key.hashCode() ^ this.target.hashCode();
	}

	@Override
	public String toString() {
		return this.target + "@" + this.key;
	}

	@NotNull
	public GitOid getKey() {
		return this.key;
	}

	@NotNull
	public RepoPath getTarget() {
		return this.target;
	}
}
