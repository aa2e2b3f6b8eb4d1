/*
 * A named file type that decides whether it applies to a token style map; NONE matches nothing.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface FileTypeMatcher {
	FileTypeMatcher NONE = new NoneMatcher();

	boolean matches(@NotNull TokenStyleMap styles);

	@NotNull
	String getName();
}
