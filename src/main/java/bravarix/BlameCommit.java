/*
 * Pairs a commit's info with a key built from its id and a repository path. Equality, hashing and
 * toString use only that key.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class BlameCommit {

  @NotNull
  private final CommitInfo info;
  @NotNull
  private final KeyedValue key;

  public BlameCommit(@NotNull CommitInfo info, @NotNull RepoPath path) {
    this.info = info;
    this.key = new KeyedValue(info.getId(), path);
  }

  @NotNull
  public KeyedValue getKey() {
    return key;
  }

  /**
   * getPath, getCommitId and getId each return the whole key, the same object as getKey.
   */
  @NotNull
  public KeyedValue getPath() {
    return key;
  }

  @NotNull
  public KeyedValue getCommitId() {
    return key;
  }

  @NotNull
  public KeyedValue getId() {
    return key;
  }

  @NotNull
  public CommitInfo getInfo() {
    return info;
  }

  @NotNull
  public CommitInfo getCommitInfo() {
    return info;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof BlameCommit && key.equals(((BlameCommit) obj).key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return key.toString();
  }
}
