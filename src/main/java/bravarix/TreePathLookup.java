package bravarix;

import java.io.IOException;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ids and modes of a path entry's segments in a tree: level i is the i-th segment of the path;
 * a segment missing from the tree has the id ObjectId.zeroId(). They are read once and kept in the entry.
 */
final class TreePathLookup {

  final String[] levels;
  @NotNull
  private final PathEntry entry;

  TreePathLookup(@NotNull PathEntry entry, @NotNull Repository2 repo, @NotNull ObjectId tree, @NotNull TreeParserFactory factory) throws IOException {
    this.entry = entry;
    this.levels = entry.path;
    if (entry.ids == null) {
      entry.ids = new ObjectId[levels.length];
      entry.modes = new FileMode[levels.length];
      ObjectId current = tree;
      for (int i = 0; i < levels.length; i++) {
        final CanonicalTreeParser parser = current != null ? find(repo.createParser(current, factory), levels[i]) : null;
        entry.ids[i] = parser != null ? parser.getEntryObjectId() : ObjectId.zeroId();
        entry.modes[i] = parser != null ? parser.getEntryFileMode() : FileMode.MISSING;
        current = parser != null && entry.modes[i] == FileMode.TREE ? entry.ids[i] : null;
      }
    }
  }

  @Nullable
  private static CanonicalTreeParser find(@NotNull CanonicalTreeParser parser, @NotNull String name) {
    for (; !parser.eof(); parser.next(1)) {
      if (parser.getEntryPathString().equals(name)) {
        return parser;
      }
    }
    return null;
  }

  ObjectId getId(int level) {
    return entry.ids[level];
  }

  FileMode getMode(int level) {
    return entry.modes[level];
  }

  /**
   * Takes the ids and modes from level on from the other lookup, whose subtree at that level is the same.
   */
  void copyFrom(@NotNull TreePathLookup other, int level) {
    for (int i = level; i < levels.length && i < other.levels.length; i++) {
      entry.ids[i] = other.entry.ids[i];
      entry.modes[i] = other.entry.modes[i];
    }
  }
}
