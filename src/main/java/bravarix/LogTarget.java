package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The file, commit and options that the log and the changed-files list are shown for.
 */
public final class LogTarget {

  @Nullable
  private final FilePath filePath;
  @Nullable
  private final GitOid commitHash;
  @Nullable
  private final FileContentKey state;

  public LogTarget(@Nullable FilePath filePath, @Nullable GitOid commitHash, @Nullable FileContentKey state) {
    this.filePath = filePath;
    this.commitHash = commitHash;
    this.state = state;
  }

  @Nullable
  public FilePath getFilePath() {
    return filePath;
  }

  @Nullable
  public GitOid getCommitHash() {
    return commitHash;
  }

  @Nullable
  public FileContentKey getState() {
    return state;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LogTarget)) {
      return false;
    }
    final LogTarget other = (LogTarget) obj;
    return FilePath.samePath(filePath, other.filePath) && Objects.equals(commitHash, other.commitHash) && Objects.equals(state, other.state);
  }

  @Override
  public int hashCode() {
    return Objects.hash(commitHash, state);
  }

  @Override
  public String toString() {
    return filePath + "@" + commitHash;
  }
}
