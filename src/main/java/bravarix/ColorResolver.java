/*
 * Maps a token style to the non-null color used to draw it.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface ColorResolver {
  @NotNull
  Color resolveColor(@NotNull TokenStyle style);
}
