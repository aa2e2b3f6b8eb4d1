/*
 * Immutable name and optional value, carried with a ParsedSpec built from the kind, class name and
 * base directory. Any BravaRixIOException from ParsedSpec.parse propagates out of the constructor,
 * so no instance exists without its parsed spec.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedSpec {
	private final String name;
	private final String value;
	private final ParsedSpec parsed;
	
	public NamedSpec(@NotNull String name_, @NotNull String kind_, @Nullable String className_, @Nullable String baseDirectory_, @Nullable String value_) throws BravaRixIOException {
		super();
		this.name = name_;
		this.value = value_;
		this.parsed = ParsedSpec.parse(kind_, className_, baseDirectory_);
	}
	
	@NotNull
	public String getName() {
		return this.name;
	}
	
	@Nullable
	public String getValue() {
		return this.value;
	}
	
	@NotNull
	public ParsedSpec getParsed() {
		return this.parsed;
	}
}
