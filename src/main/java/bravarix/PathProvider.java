/*
 * Anything that supplies a non-null filesystem Path, compared through FilePath.samePath.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PathProvider {
  @NotNull
  Path getPath();
}
