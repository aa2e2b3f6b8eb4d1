/*
 * Writes a non-null object into the given non-null preferences part.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface PartWriter {
  void toPart(@NotNull Object o, @NotNull Preferences p);
}
