/*
 * Path mapper that forwards both directions to its owner's pathConverter field. It reads the field
 * on every call, so it follows any replacement.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.PathMapper;

class PathStringConverter implements PathMapper {
  final PathChooserEditor owner;
  PathStringConverter(PathChooserEditor owner) {
    this.owner = owner;
  }

  @Override
  @Nullable
  public Path toPath(@NotNull String mappedPath) {
    return owner.pathConverter.toPath(mappedPath);
  }

  @NotNull
  @Override
  public String toMapped(@NotNull Path path) {
    final String mapped = owner.pathConverter.toMapped(path);
    return mapped;
  }
}
