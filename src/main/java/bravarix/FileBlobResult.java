/*
 * Holds the paths as an unmodifiable copy, so later changes to the given list do not show here.
 */
package bravarix;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileBlobResult {
  @NotNull
  public final List<Path> files;

  public FileBlobResult(@NotNull List<Path> files) {
    this.files = List.copyOf(files);
  }
}
