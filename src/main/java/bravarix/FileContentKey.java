/*
 * Value key that combines a source path, a mode, four ignore flags and a charset, so that keys
 * with equal settings for the same path compare and hash alike. Source, mode and charset may be
 * null; equals and hashCode both handle null.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class FileContentKey {
	private final FilePath source;
	private final KeyedValue mode;
	private final boolean ignoreWhitespace;
	private final boolean ignoreCase;
	private final boolean ignoreEol;
	private final boolean ignoreEmptyLines;
	private final Charset charset;

	public FileContentKey( @Nullable final FilePath source, @Nullable final KeyedValue mode, final boolean ignoreWhitespace, final boolean ignoreCase, final boolean ignoreEol, final boolean ignoreEmptyLines, @Nullable final Charset charset ) {
		this.source = source;
		this.mode = mode;
		this.ignoreWhitespace = ignoreWhitespace;
		this.ignoreCase = ignoreCase;
		this.ignoreEol = ignoreEol;
		this.ignoreEmptyLines = ignoreEmptyLines;
		this.charset = charset;
	}

	@Override
	public boolean equals( final Object o ) {
		// Requires the exact same class, so a subclass instance never equals a plain key even when
		// the fields match.
		if( o == null || o.getClass() != getClass() ) {
			return false;
		}
		final FileContentKey other = (FileContentKey) o;

		// Paths are compared with FilePath.samePath instead of equals; every other field must
		// match exactly.
		return FilePath.samePath( source, other.source ) &&
			Objects.equals( mode, other.mode ) &&
			ignoreWhitespace == other.ignoreWhitespace &&
			ignoreCase == other.ignoreCase &&
			ignoreEol == other.ignoreEol &&
			ignoreEmptyLines == other.ignoreEmptyLines &&
			Objects.equals( charset, other.charset );
	}

	@Override
	public int hashCode() {
		// XORs the parts, and each set flag adds 1. Two set flags cancel each other, so ignoreCase
		// and ignoreEol both true hash the same as both false.
		return
			(source != null
				? source.getPath().hashCode()
				: 0) ^
				(mode != null
					? mode.hashCode()
					: 0) ^
					(ignoreWhitespace
						? 1
						: 0) ^
						(ignoreCase
							? 1
							: 0) ^
							(ignoreEol
								? 1
								: 0) ^
								(ignoreEmptyLines
									? 1
									: 0) ^
									Objects.hashCode( charset );
	}
}
