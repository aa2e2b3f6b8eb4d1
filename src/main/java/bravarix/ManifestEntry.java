package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of a build: its kind, its SHA-1 and its path in the installation.
 */
public final class ManifestEntry {
  private final EntryKind kind;
  private final String checksum;
  private final RepoPath path;

  ManifestEntry(@NotNull EntryKind kind, @NotNull String checksum, @NotNull RepoPath path) {
    this.kind = kind;
    this.checksum = checksum;
    this.path = path;
  }

  @NotNull
  public EntryKind getKind() {
    return kind;
  }

  @NotNull
  public String getChecksum() {
    return checksum;
  }

  @NotNull
  public RepoPath getPath() {
    return path;
  }

  /**
   * The name of the file in the build archive and in the product directory ('name.sha'), or null for a
   * file that comes out of an archive entry.
   */
  @Nullable
  public String getRepoPath() {
    return kind == EntryKind.FILE || kind == EntryKind.EXECUTABLE || kind == EntryKind.ARCHIVE ? path.getName() + "." + checksum : null;
  }
}
