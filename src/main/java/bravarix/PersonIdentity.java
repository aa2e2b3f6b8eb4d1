/*
 * An immutable person record with name, email, time and time-zone offset, usually built from a
 * JGit PersonIdent. ofNullable and nameOf pass null through instead of failing. Name and email may
 * be null, but the time must not be. Equality and hash cover all four fields.
 */
package bravarix;

import java.util.Date;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersonIdentity {
	/**
	 * Placeholder whose name and email are both "?", created once at class load.
	 */
	public static final PersonIdentity UNKNOWN = of(new PersonIdent("?", "?"));

	private final String name;
	private final String email;
	private final Date when;
	private final int timeZoneOffset;

	@NotNull
	public static PersonIdentity of(@NotNull PersonIdent ident) {
		return new PersonIdentity(ident.getName(), ident.getEmailAddress(), ident.getWhen(), ident.getTimeZoneOffset());
	}

	@Nullable
	public static PersonIdentity ofNullable(@Nullable PersonIdent ident) {
		return ident == null ? null : of(ident);
	}

	@Nullable
	public static String nameOf(@Nullable PersonIdentity identity) {
		return identity != null ? identity.name : null;
	}

	public PersonIdentity(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
		this.name = name;
		this.email = email;
		this.when = when;
		this.timeZoneOffset = timeZoneOffset;
	}

	@Override
	public int hashCode() {
		// Fields are combined with XOR, and a null name or email adds 0; a null time would fail
		// here.
		return (name != null ? name.hashCode() : 0)
			^ (email != null ? email.hashCode() : 0)
			^ when.hashCode()
			^ timeZoneOffset;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass())
			return false;

		final PersonIdentity id = (PersonIdentity)other;
		// A null name or email is equal only to another null.
		return Objects.equals(name, id.name)
			&& Objects.equals(email, id.email)
			&& Objects.equals(when, id.when)
			&& timeZoneOffset == id.timeZoneOffset;
	}

	@Override
	public String toString() {
		// A null name or email prints as "null".
		return name + " <" + email + "> " + when;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	@NotNull
	public Date getWhen() {
		return when;
	}
}
