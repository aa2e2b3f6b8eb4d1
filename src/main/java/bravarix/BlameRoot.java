package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A first-parent chain of the file's log that the blame processes in one go, starting at key.
 */
final class BlameRoot {

  @NotNull
  final KeyedValue key;
  @Nullable
  final BlameNode parentRoot;
  final List nodes = new ArrayList();
  KeyedValue blameKey;
  BlameNode blameNode;

  BlameRoot(@NotNull KeyedValue key, @Nullable BlameNode parentRoot) {
    this.key = key;
    this.parentRoot = parentRoot;
  }
}
