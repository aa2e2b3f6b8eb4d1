/*
 * NamedRef backed by a GitOid: the name is the oid's label, and equality and hashing follow the
 * oid, with equality also requiring the NamedLabel class.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class NamedLabel implements NamedRef {
	private final GitOid label;

	public NamedLabel(@NotNull GitOid label) {
		this.label = label;
	}

	@Override
	@NotNull
	public String getName() {
		String name = this.label.getLabel();
		return name;
	}

	@Override
	public String toString() {
		return this.label.toString();
	}

	@Override
	public int hashCode() {
		return this.label.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		return other == null || other.getClass() != this.getClass()
				? false
				: this.label.equals(((NamedLabel) other).label);
	}

	public GitOid getLabel() {
		return this.label;
	}
}
