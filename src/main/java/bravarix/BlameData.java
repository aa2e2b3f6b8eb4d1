package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file that a commit changed: the file at the commit (key), the file at the parent commit, how it
 * changed and, once compared, the changes between both.
 */
public final class BlameData {

  @NotNull
  private final KeyedValue key;
  @NotNull
  private final FileChangeType changeKind;
  @Nullable
  private final BlameCommit commit;
  private final boolean binary;
  private final boolean skipped;
  @Nullable
  private final ComparisonResult comparison;

  private BlameData(@NotNull KeyedValue key, @NotNull FileChangeType changeKind, @Nullable BlameCommit commit, boolean binary, boolean skipped, @Nullable ComparisonResult comparison) {
    this.key = key;
    this.changeKind = changeKind;
    this.commit = commit;
    this.binary = binary;
    this.skipped = skipped;
    this.comparison = comparison;
  }

  /**
   * @param commit  the parent commit with the file's path there, or null if the file was added
   * @param skipped the file's content did not change
   */
  @NotNull
  public static BlameData create(@NotNull KeyedValue key, @NotNull FileChangeType changeKind, @Nullable BlameCommit commit, boolean binary, boolean skipped) {
    return new BlameData(key, changeKind, commit, binary, skipped, null);
  }

  @NotNull
  public static BlameData withComparison(@NotNull BlameData data, @Nullable ComparisonResult comparison) {
    return new BlameData(data.key, data.changeKind, data.commit, data.binary, data.skipped, comparison);
  }

  @NotNull
  public KeyedValue getKey() {
    return key;
  }

  @NotNull
  public GitOid getCommitId() {
    return key.getKey();
  }

  @NotNull
  public RepoPath getPath() {
    return key.getTarget();
  }

  @NotNull
  public FileChangeType getChangeKind() {
    return changeKind;
  }

  @Nullable
  public BlameCommit getCommit() {
    return commit;
  }

  @Nullable
  public KeyedValue getBeforeKey() {
    return commit != null ? commit.getKey() : null;
  }

  public boolean isBinary() {
    return binary;
  }

  public boolean isSkipped() {
    return skipped;
  }

  @Nullable
  public ComparisonResult getComparison() {
    return comparison;
  }

  @Override
  public String toString() {
    return changeKind + " " + key;
  }
}
